/*
 * Builds an instance of a Kotlin class from an object node by calling its primary constructor with
 * a value looked up for each parameter. Each KParameter is wrapped as a FieldDescriptor so the
 * context can resolve its name, generic type and annotations. Optional parameters with no value
 * are left out of the call so Kotlin applies their declared defaults. A built object that
 * implements ValidateFields is then checked against the same node.
 */
package com.dorvivo.config.conversion

import com.dorvivo.config.node.ConfigurationNode
import com.dorvivo.config.node.ObjectNode
import java.lang.reflect.Type
import kotlin.reflect.KClass
import kotlin.reflect.KParameter
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.jvm.isAccessible
import kotlin.reflect.jvm.javaType

class KotlinClassConverter<T : Any>(private val kotlinType: KClass<T>) : TypeConverter<T> {
    init {
        // Checking here lets convert use primaryConstructor!! without a null case.
        require(kotlinType.primaryConstructor != null) { "No primary constructor found for ${kotlinType.simpleName}" }
    }

    override fun convert(node: ConfigurationNode, expectedType: Type, context: ConverterContext): T {
        val node = context.expectObject(node)

        val constructor = kotlinType.primaryConstructor!!
        // Makes private or internal primary constructors callable through reflection.
        constructor.isAccessible = true
        val parameterValues = buildMap {
            for (parameter in constructor.parameters) {
                val result = context.get<Any?>(node, KParameterDescriptor(parameter))
                    .run {
                        if (parameter.isOptional) {
                            // A null default here only marks the value as absent, and the
                            // isDefault check below skips it.
                            defaultValue(null)
                        } else {
                            required()
                        }
                    }.result()
                // Leaving the parameter out of the map is what lets callBy use the default. For
                // data class A(val x: Int = 5), a node without x gives x = 5, not null.
                if (result.isDefault) {
                    continue
                }
                put(parameter, result.value)
            }
        }
        val obj = constructor.callBy(parameterValues)
        if (obj is ValidateFields) {
            obj.validate(node, context)
        }
        return obj
    }

    private data class KParameterDescriptor(private val parameter: KParameter) : FieldDescriptor {
        /**
         * A parameter with no name available from reflection falls back to "?".
         */
        override fun getName(): String = parameter.name ?: "?"
        override fun getAnnotations(): Array<Annotation> = parameter.annotations.toTypedArray()
        @Suppress("UNCHECKED_CAST")
        override fun <T : Annotation> getAnnotation(annotationClass: Class<T>?): T? {
            // Matches on the exact Java class of each annotation and returns the first one. The
            // safe cast yields null when nothing matches.
            return parameter.annotations.firstOrNull { it.annotationClass.java == annotationClass } as? T
        }
        /**
         * javaType keeps type arguments, so a List<String> parameter is looked up as a
         * parameterized type rather than a raw List.
         */
        override fun getType(): Type = parameter.type.javaType
    }
}
