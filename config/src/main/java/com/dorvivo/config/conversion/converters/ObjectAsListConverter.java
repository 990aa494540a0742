/*
 * Accepts either shape for a collection setting: an array node is handed to CollectionConverter
 * through the context, while an object node has its keys dropped and its values converted, in
 * forEach order, into a collection made by CollectionConverter.createEmptyCollection. Any other
 * node is rejected with a description of what was found.
 */
package com.dorvivo.config.conversion.converters;

import com.dorvivo.config.ConfigLoadException;
import com.dorvivo.config.ConfigurationNodeUtils;
import com.dorvivo.config.conversion.ConverterContext;
import com.dorvivo.config.conversion.TypeConverter;
import com.dorvivo.config.node.ArrayNode;
import com.dorvivo.config.node.ConfigurationNode;
import com.dorvivo.config.node.ObjectNode;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Converts an array node, or the values of an object node, into a collection
 */
public final class ObjectAsListConverter<T> implements TypeConverter<Collection<T>> {

    @Override
    public Collection<T> convert(@NotNull ConfigurationNode node, @NotNull Type expectedType,
                                 @NotNull ConverterContext context) {
        if (node instanceof ArrayNode) {
            return context.convert(node, new CollectionConverter<>(), expectedType);
        } else if (node instanceof ObjectNode) {
            // For an object {x: 1, y: 2} read as List<Integer>, the result holds the converted
            // values of x and y, and the keys x and y are lost.
            ParameterizedType type = (ParameterizedType) expectedType;
            Collection<T> result = CollectionConverter.createEmptyCollection(node,
                    ((ObjectNode) node).size(), type.getRawType());
            Type nestedType = type.getActualTypeArguments()[0];
            TypeConverter<T> converter = context.getConverterOrThrow(nestedType);
            ((ObjectNode) node).forEach((keyNode, valueNode) -> result.add(context.convert(valueNode, converter, nestedType)));
            return result;
        } else {
            throw new ConfigLoadException(node, "Expected a list or object, got " + ConfigurationNodeUtils.getDescription(node));
        }
    }

}
