/*
 * Parsed boolean, stored as a primitive instead of through SourceValue.
 */
package com.dorvivo.config.parser.standard;

final class SourceBoolean extends SourceData {
    private final boolean value;

    SourceBoolean(boolean value, SourceContent source) {
        super(source);
        this.value = value;
    }

    public boolean getValue() {
        return this.value;
    }
}
