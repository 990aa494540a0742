/*
 * Adapts a reflected method or constructor parameter to FieldDescriptor by reading its name,
 * annotations and generic type straight from the Parameter.
 */
package com.dorvivo.config.conversion;

import java.lang.annotation.Annotation;
import java.lang.reflect.Parameter;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ParameterFieldDescriptor implements FieldDescriptor {
    @NotNull
    private final Parameter parameter;

    public ParameterFieldDescriptor(@NotNull Parameter parameter) {
        this.parameter = parameter;
    }

    @Override
    public @NotNull String getName() {
        // Unless the class was compiled with parameter names kept (the javac -parameters option),
        // this returns synthesized names such as arg0.
        return parameter.getName();
    }

    @Override
    public @NotNull Annotation[] getAnnotations() {
        return parameter.getAnnotations();
    }

    @Override
    public @Nullable <T extends Annotation> T getAnnotation(Class<T> annotationClass) {
        return parameter.getAnnotation(annotationClass);
    }

    @Override
    public @NotNull Type getType() {
        // The parameterized type keeps generic arguments, for example List<String> rather than
        // just List, so converters can see element types.
        return parameter.getParameterizedType();
    }
}
