/*
 * Converts an object node into a Map: the expected type's two type arguments give the key and
 * value converters, an empty map is made for the raw type, and each entry's key node and value
 * node are converted separately and put in the node's forEach order.
 */
package com.dorvivo.config.conversion.converters;

import com.dorvivo.config.ConfigLoadException;
import com.dorvivo.config.conversion.ConverterContext;
import com.dorvivo.config.conversion.TypeConverter;
import com.dorvivo.config.node.ConfigurationNode;
import com.dorvivo.config.node.ObjectNode;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unchecked")
public class MapConverter<K, V> implements TypeConverter<Map<K, V>> {
    
    @Override
    public Map<K, V> convert(@NotNull ConfigurationNode node, @NotNull Type expectedType, @NotNull ConverterContext context) {
        ObjectNode objectNode = context.expectObject(node);
        // The expected type must be parameterized, such as Map<String, Integer>; keys are
        // converted from nodes too, so key types other than String work when a converter exists
        // for them.
        ParameterizedType type = (ParameterizedType) expectedType;
        Type keyType = type.getActualTypeArguments()[0];
        Type valueType = type.getActualTypeArguments()[1];
        TypeConverter<K> keyConverter = context.getConverterOrThrow(keyType);
        TypeConverter<V> valueConverter = context.getConverterOrThrow(valueType);
        Map<K, V> map = createEmptyMap(objectNode, type.getRawType());
        objectNode.forEach((keyNode, valueNode) -> {
            K convertedKey = context.convert(keyNode, keyConverter, keyType);
            V convertedValue = context.convert(valueNode, valueConverter, valueType);
            // If two key nodes convert to equal keys, the later entry overwrites the earlier one.
            map.put(convertedKey, convertedValue);
        });
        return map;
    }
    
    private Map<K, V> createEmptyMap(ObjectNode node, Type mapType) {
        // Map itself gets a LinkedHashMap so entries keep config order; other Map classes need a
        // public no-argument constructor, and an interface such as SortedMap fails there and is
        // wrapped.
        if (LinkedHashMap.class.equals(mapType) || Map.class.equals(mapType)) {
            return new LinkedHashMap<>(node.size());
        } else if (HashMap.class.equals(mapType)) {
            return new HashMap<>(node.size());
        } else if (mapType instanceof Class && Map.class.isAssignableFrom((Class<?>) mapType)) {
            try {
                Constructor<?> constructor = ((Class<?>) mapType).getConstructor();
                return (Map<K, V>) constructor.newInstance();
            } catch (Exception e) {
                throw new ConfigLoadException(node, e);
            }
        } else {
            throw new ConfigLoadException(node, "Invalid Map type " + mapType);
        }
    }
}
