/*
 * Adapts a plain ConfigValidator to the AnnotationValidator interface, so an existing
 * value-and-node check can be used where an annotation-driven validator is expected.
 */
package com.dorvivo.config.validation;

import com.dorvivo.config.conversion.ConverterContext;
import com.dorvivo.config.node.ConfigurationNode;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public final class SimpleAnnotationValidator<T extends Annotation, S> implements AnnotationValidator<T, S> {

    private final ConfigValidator<S> validator;

    public SimpleAnnotationValidator(@NotNull ConfigValidator<S> validator) {
        this.validator = validator;
    }

    @Override
    public void validate(S convertedValue, T validationAnnotation, ConfigurationNode node, Type valueType, ConverterContext context) {
        // The annotation, declared type and context are ignored; only the value and node reach the
        // wrapped validator.
        this.validator.validate(convertedValue, node);
    }

    @NotNull
    public ConfigValidator<S> getValidator() {
        return validator;
    }

}
