/*
 * Base of every parsed element, holding only its source location, fixed at construction.
 */
package com.dorvivo.config.parser.standard;

class SourceData {
    private final SourceContent source;

    SourceData(SourceContent source) {
        this.source = source;
    }

    final SourceContent getSource() {
        return this.source;
    }
}
