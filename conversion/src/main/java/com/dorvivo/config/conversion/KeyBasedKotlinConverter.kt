/*
 * Converts a configuration node into a collection of T. Array nodes go to CollectionConverter
 * through the context. Object nodes are read as lists: each entry value is converted with the
 * converter the context finds for the first type argument. Any other node raises
 * ConfigLoadException.
 */
package com.dorvivo.config.conversion

import com.dorvivo.config.ConfigLoadException
import com.dorvivo.config.conversion.converters.CollectionConverter
import com.dorvivo.config.node.ArrayNode
import com.dorvivo.config.node.ConfigurationNode
import com.dorvivo.config.node.ObjectNode
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class KeyBasedKotlinConverter<T>: TypeConverter<Collection<T>> {
    override fun convert(node: ConfigurationNode, expectedType: Type, context: ConverterContext): Collection<T> {
        return when (node) {
            is ArrayNode -> context.convert(node, CollectionConverter(), expectedType)
            is ObjectNode -> {
                // we can assume that the value is a list if it's an object node
                val list = ArrayList<T>(node.size())
                // Precondition: expectedType must be parameterized, e.g. List<Int> yields Int; a
                // raw type fails this cast with ClassCastException.
                val nestedType = (expectedType as ParameterizedType).actualTypeArguments[0]
                // The converter is looked up once and reused for every entry; an unknown element
                // type fails here, before any entry is read.
                val converter = context.getConverterOrThrow<T>(nestedType)
                for (nestedNode in node.values()) {
                    val value = context.convert(nestedNode, converter, nestedType)
                    list.add(value)
                }
                list
            }
            else -> {
                // Any other node, such as a single value, cannot become a list.
                throw ConfigLoadException(node, "Expected a list, got a value")
            }
        }
    }
}
