/*
 * Declares a single-method callback that receives a node, the context, a field, its current value
 * and one annotation, returning a value.
 */
package com.dorvivo.config.conversion;

import com.dorvivo.config.node.ConfigurationNode;

import java.lang.annotation.Annotation;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface FieldAnnotationMapping<T extends Annotation> {

    <S> S mapValue(
        @NotNull ConfigurationNode node,
        @NotNull ConverterContext context,
        @NotNull FieldDescriptor field,
        S originalValue,
        @NotNull T annotation
    );
}
