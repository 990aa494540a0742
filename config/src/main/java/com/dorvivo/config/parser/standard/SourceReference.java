/*
 * Reference whose path mixes SourceText keys and Integer indexes, followed from the root when
 * resolved.
 */
package com.dorvivo.config.parser.standard;

final class SourceReference extends SourceData {
    private final Object[] path;

    SourceReference(Object[] path, SourceContent source) {
        super(source);
        this.path = path;
    }

    public Object[] getPath() {
        return this.path;
    }
}
