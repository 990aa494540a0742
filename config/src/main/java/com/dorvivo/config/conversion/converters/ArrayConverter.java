/*
 * Builds a Java array from an array node: the expected type, either a plain array class or a
 * generic array type, fixes the component type, an array of the node's length is created by
 * reflection, and every element is converted with the context's converter for that component type
 * and stored by index.
 */
package com.dorvivo.config.conversion.converters;

import com.dorvivo.config.ConfigLoadException;
import com.dorvivo.config.conversion.ConverterContext;
import com.dorvivo.config.conversion.TypeConverter;
import com.dorvivo.config.node.ArrayNode;
import com.dorvivo.config.node.ConfigurationNode;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class ArrayConverter<T> implements TypeConverter<T> {
    @Override
    public T convert(@NotNull ConfigurationNode node, @NotNull Type expectedType, @NotNull ConverterContext context) {
        ArrayNode arrayNode = context.expectArray(node);
        Type componentType;
        T result;
        // A plain array class such as String[] or int[] gives its component class directly; a
        // class that is not an array is rejected.
        if (expectedType instanceof Class<?> arrayClass) {
            if (!arrayClass.isArray()) {
                throw new ConfigLoadException(node, "Expected array, got " + arrayClass);
            }
            // noinspection unchecked
            componentType = arrayClass.getComponentType();
            result = (T) Array.newInstance((Class<?>) componentType, arrayNode.size());
        } else if (expectedType instanceof GenericArrayType) {
            // The component type here is not a Class (for example List<String>[]), so the array
            // is built for its raw class, or as a plain Object[] when it has none.
            componentType = ((GenericArrayType) expectedType).getGenericComponentType();
            Class<?> componentClass = componentType instanceof ParameterizedType parameterized ? (Class<?>) parameterized.getRawType() : Object.class;
            // noinspection unchecked
            result = (T) Array.newInstance(componentClass, arrayNode.size());
        } else {
            throw new ConfigLoadException(node, "Invalid array type " + expectedType);
        }
        // One converter is looked up for the component type before the loop and reused for every
        // element; an empty node yields a zero-length array.
        TypeConverter<T> converter = context.getConverterOrThrow(componentType);
        for (int i = 0; i < arrayNode.size(); i++) {
            // Array.set unwraps boxed values when the component is primitive, so an int[] accepts
            // converted wrapper values.
            Array.set(result, i, context.convert(arrayNode.get(i), converter, componentType));
        }
        return result;
    }

}
