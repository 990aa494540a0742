/*
 * Adapts a reflected Field to the FieldDescriptor view that annotation mappings and validators
 * read, forwarding the field's name and annotations unchanged.
 */
package com.dorvivo.config.conversion;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Presents a class field as a FieldDescriptor, keeping its generic type.
 */
public final class ClassFieldDescriptor implements FieldDescriptor {
    @NotNull
    private final Field field;

    public ClassFieldDescriptor(@NotNull Field field) {
        this.field = field;
    }

    @Override
    public @NotNull String getName() {
        return field.getName();
    }

    @Override
    public @NotNull Annotation[] getAnnotations() {
        return field.getAnnotations();
    }

    @Override
    public @Nullable <T extends Annotation> T getAnnotation(Class<T> annotationClass) {
        return field.getAnnotation(annotationClass);
    }

    @Override
    public @NotNull Type getType() {
        // getGenericType rather than getType keeps type arguments, so a field declared
        // List<String> yields a ParameterizedType with String as its argument instead of the raw
        // List class.
        return field.getGenericType();
    }
}
