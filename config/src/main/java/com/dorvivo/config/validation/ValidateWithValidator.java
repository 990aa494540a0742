/*
 * Runs the validator class named by a ValidateWith annotation, creating it through its no-argument
 * constructor the first time that class is seen and reusing the instance afterwards.
 */
package com.dorvivo.config.validation;

import com.dorvivo.config.conversion.ConverterContext;
import com.dorvivo.config.node.ConfigurationNode;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * This class allows for {@link ValidateWith} to work by performing the
 * actual validation by delegating to a {@link ValidateWith#value() specified}
 * validator
 * @param <T> The type of the field being validated
 */
public class ValidateWithValidator<T> implements AnnotationValidator<ValidateWith, T> {

    /**
     * One cached instance per validator class, kept for the life of this ValidateWithValidator.
     */
    private final Map<Class<? extends AnnotationValidator<?, ?>>, AnnotationValidator<?, ?>> instanceMap = new HashMap<>();

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void validate(T convertedValue, ValidateWith validationAnnotation, ConfigurationNode node, Type valueType, ConverterContext context) {
        Class<? extends AnnotationValidator<?, ?>> validatorClass = validationAnnotation.value();

        // If construction throws, the exception leaves computeIfAbsent and nothing is cached, so
        // the next call tries again.
        AnnotationValidator<?, ?> validator = this.instanceMap.computeIfAbsent(validatorClass, key -> {
            Constructor<? extends AnnotationValidator<?, ?>> constructor;

            try {
                constructor = validatorClass.getDeclaredConstructor();
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException(validatorClass + " doesn't declare a no argument constructor");
            }
            // Allows private or package-private constructors to be used.
            constructor.setAccessible(true);

            try {
                return constructor.newInstance();
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
                // Checked reflection failures, including an exception thrown by the constructor
                // itself, are rethrown unchecked.
                throw new RuntimeException(e);
            }
        });

        ((AnnotationValidator) validator).validate(convertedValue, validationAnnotation, node, valueType, context);
    }

}
