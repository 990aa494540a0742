/*
 * Converts a configuration array node into a List by reading the element type from the
 * parameterized target type and converting each item with that type's converter through the
 * context. The list instance is picked by raw type: ArrayList or LinkedList directly, otherwise
 * any List class with a public no-argument constructor, created by reflection.
 */
package com.dorvivo.config.conversion.converters;

import com.dorvivo.config.ConfigLoadException;
import com.dorvivo.config.conversion.ConverterContext;
import com.dorvivo.config.conversion.TypeConverter;
import com.dorvivo.config.node.ArrayNode;
import com.dorvivo.config.node.ConfigurationNode;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ListConverter<T> implements TypeConverter<List<T>> {
    @Override
    public List<T> convert(@NotNull ConfigurationNode node, @NotNull Type expectedType, @NotNull ConverterContext context) {
        //Expect array
        ArrayNode arrayNode = context.expectArray(node);

        //Get inner content type
        final ParameterizedType type = (ParameterizedType) expectedType;
        // Only the first type argument is used, so for List<Integer> this is Integer; a
        // non-parameterized expectedType fails at the cast above.
        final Type argumentType = type.getActualTypeArguments()[0];
        // The element converter is looked up once, before the loop.
        final TypeConverter<T> contentsConverter = context.getConverterOrThrow(argumentType);

        List<T> list = createEmptyList(arrayNode, type.getRawType());

        //Convert each item
        for (int i = 0; i < arrayNode.size(); i++)
            list.add(context.convert(arrayNode.get(i), contentsConverter, argumentType));

        return list;
    }

    private List<T> createEmptyList(ArrayNode node, Type listType) {
        // A plain List is backed by an ArrayList sized to the array length.
        if (List.class.equals(listType) || ArrayList.class.equals(listType)) {
            return new ArrayList<>(node.size());
        } else if (LinkedList.class.equals(listType)) {
            return new LinkedList<>();
        }

        if (listType instanceof Class<?> && List.class.isAssignableFrom((Class<?>) listType)) {
            try {
                Constructor<?> constructor = ((Class<?>) listType).getConstructor();
                return (List<T>) constructor.newInstance();
            } catch (Exception e) {
                // Any reflective failure, such as no public no-argument constructor or an abstract
                // class, is wrapped with the node.
                throw new ConfigLoadException(node, e);
            }
        } else {
            throw new ConfigLoadException(node, "Invalid List type " + listType);
        }
    }
}
