/*
 * Spread entry with a changeable target, so a referenced target can be replaced by its resolved
 * value before the array expands it.
 */
package com.dorvivo.config.parser.standard;

final class SourceSpread extends SourceData {
    private SourceData toSpread;

    SourceSpread(SourceData toSpread, SourceContent source) {
        super(source);
        this.toSpread = toSpread;
    }

    SourceData getToSpread() {
        return this.toSpread;
    }

    void setToSpread(SourceData toSpread) {
        this.toSpread = toSpread;
    }
}
