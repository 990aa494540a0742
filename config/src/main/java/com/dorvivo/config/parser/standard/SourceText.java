/*
 * Parsed string, used both for text values and for object keys.
 */
package com.dorvivo.config.parser.standard;

final class SourceText extends SourceValue<String> {
    SourceText(String value, SourceContent source) {
        super(value, source);
    }
}
