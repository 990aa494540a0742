/*
 * Adds reified-type shortcuts to ConverterContext and registers reflection-based converters for
 * Kotlin classes. Each inline helper turns its type argument into a full java.lang.reflect.Type
 * through complexTypeOf and hands it to the matching non-reified method. registerKotlinConverter
 * maps the class itself to a KotlinClassConverter. When a constructor parameter carries
 * @ConfigKey, it also maps collections of the class to one shared ObjectAsListConverter.
 */
package com.dorvivo.config.conversion

import com.dorvivo.config.ComplexType
import com.dorvivo.config.conversion.converters.ObjectAsListConverter
import com.dorvivo.config.node.ConfigurationNode
import com.dorvivo.config.node.ObjectNode
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import kotlin.reflect.KClass
import kotlin.reflect.full.primaryConstructor

inline fun <reified T : Any> ConverterContext.registerKotlinConverter() =
    registerKotlinConverter(T::class)

inline fun <reified T> ConverterContext.convert(node: ConfigurationNode) = convert(
    node,
    complexTypeOf<T>().type
) as T

inline fun <reified T> ConverterContext.get(node: ObjectNode, key: String) =
    get<T>(node, key, complexTypeOf<T>().type)

inline fun <reified T> ConverterContext.registerConverter(converter: TypeConverter<T>) =
    registerConverter(complexTypeOf<T>().type, converter)

/**
 * The anonymous subclass records T, including nested generics such as List<String>, in its
 * superclass signature, where it survives erasure at runtime.
 */
inline fun <reified T> complexTypeOf(): ComplexType<T> = object : ComplexType<T>() {}

operator fun <T> ConverterContext.GetBuilder<T>.invoke() = convert()

fun <T: Any> ConverterContext.registerKotlinConverter(kClass: KClass<T>) {
    registerConverter(kClass.java, KotlinClassConverter(kClass))
    // Classes with @ConfigKey parameters also get converters for collections of themselves
    if(kClass.primaryConstructor!!.parameters.any { it.annotations.any { annotation -> annotation is ConfigKey } }) {
        val converter = ObjectAsListConverter<T>()
        registerConverter(createCollectionType(kClass.java), converter)
        registerConverter(createCollectionType(
            object : WildcardType {
                override fun getUpperBounds() = arrayOf<Type>(kClass.java)
                override fun getLowerBounds() = arrayOf<Type>()
            }
        ), converter)
    }
}

/**
 * Owner type is null because Collection is a top-level interface.
 */
private fun createCollectionType(arg: Type) = object : ParameterizedType {
    override fun getActualTypeArguments() = arrayOf(arg)
    override fun getRawType() = Collection::class.java
    override fun getOwnerType() = null
}
