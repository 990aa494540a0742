/*
 * Base for parsed elements that wrap one value of type T, set at construction.
 */
package com.dorvivo.config.parser.standard;

abstract class SourceValue<T> extends SourceData {
    private final T value;

    SourceValue(T value, SourceContent source) {
        super(source);
        this.value = value;
    }

    public final T getValue() {
        return this.value;
    }
}
