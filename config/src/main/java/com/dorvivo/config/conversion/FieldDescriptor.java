/*
 * Describes a named, typed element with annotations, so property naming and annotation lookups
 * work alike for reflected fields and parameters.
 */
package com.dorvivo.config.conversion;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FieldDescriptor {

    @NotNull
    String getName();

    @NotNull
    Annotation[] getAnnotations();

    @Nullable
    <T extends Annotation> T getAnnotation(Class<T> annotationClass);

    @NotNull
    Type getType();
}
