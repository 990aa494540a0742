package com.dorvivo.config.validation;

import com.dorvivo.config.ConfigLoadException;
import com.dorvivo.config.conversion.ConverterContext;
import com.dorvivo.config.node.ConfigurationNode;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

/**
 * Checks that collections have at least one element.
 * Objects are required to be not null.
 */
public class NotEmptyValidator implements AnnotationValidator<NotEmpty, Object> {

    private static final String MESSAGE = "Must specify at least one value";

    @Override
    public void validate(
            Object convertedValue,
            NotEmpty validationAnnotation,
            ConfigurationNode node,
            Type valueType,
            ConverterContext context
    ) {
        // Null fails the same way as an empty collection or map.
        if (convertedValue == null) {
            throw new ConfigLoadException(node, MESSAGE);
        } else if (convertedValue instanceof Collection) {
            if (((Collection<?>) convertedValue).isEmpty()) {
                throw new ConfigLoadException(node, MESSAGE);
            }
        } else if (convertedValue instanceof Map) {
            if (((Map<?, ?>) convertedValue).isEmpty()) {
                throw new ConfigLoadException(node, MESSAGE);
            }
        }
        // Any other value, arrays and strings included, only needs to be non-null.
    }

}
