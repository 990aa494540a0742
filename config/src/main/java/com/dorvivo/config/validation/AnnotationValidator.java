package com.dorvivo.config.validation;

import com.dorvivo.config.conversion.ConverterContext;
import com.dorvivo.config.node.ConfigurationNode;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * An interface representing a validator for a specified {@link Annotation ValidationAnnotation}
 * @param <T> The annotation used to determine if validation should be performed
 * @param <S> The type of the field (either parameter or object field) being validated
 */
public interface AnnotationValidator<T extends Annotation, S> {

    /**
     * Called with the already converted value. Invalid input is signalled by throwing, and node
     * gives the source location.
     */
    void validate(S convertedValue, T validationAnnotation, ConfigurationNode node, Type valueType, ConverterContext context);

}
