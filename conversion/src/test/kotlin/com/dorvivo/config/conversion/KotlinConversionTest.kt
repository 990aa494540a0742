/*
 * Tests the Kotlin helpers. registerKotlinConverter builds data classes through their primary
 * constructor, using parameter defaults for absent keys and running annotation checks and
 * validate. The reified convert, get and complexTypeOf keep generic types that a Class object
 * would erase, and collections of registered classes can be read from either a keyed object or an
 * array.
 */
package com.dorvivo.config.conversion

import com.dorvivo.config.ConfigLoadException
import com.dorvivo.config.node.ObjectNode
import com.dorvivo.config.parser.standard.StandardParser
import com.dorvivo.config.validation.number.AtLeast
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.StringReader

data class Server(@ConfigKey val name: String, @AtLeast(1.0) val port: Int, val host: String = "localhost") : ValidateFields {
    override fun validate(node: ObjectNode, context: ConverterContext) {
        if (host.isBlank()) throw ConfigLoadException(node, "Host must not be blank")
    }
}

/**
 * tags takes its default ["default"] in the keyed case, where no tags are written.
 */
data class Cluster(val servers: Collection<Server>, val tags: List<String> = listOf("default"))

data class Label(val text: String)

class KotlinConversionTest {
    private val context = ConfigurationNodeConverter()

    private fun parse(text: String) = StandardParser().parse(StringReader(text))

    private fun assertLoadError(message: String, block: () -> Unit) =
        assertEquals(message, assertThrows<ConfigLoadException>(block).message)

    @Test
    fun `kotlin classes convert through their primary constructor`() {
        // Both classes are registered before the first convert, since Cluster's servers are built
        // as Server values.
        context.registerKotlinConverter<Server>()
        context.registerKotlinConverter<Cluster>()
        val root = parse(
            """
            keyed { servers { a { port: 1 }, b { port: 2, host: example } } }
            listed { servers: [{ name: c, port: 3 }], tags: [x] }
            """.trimIndent()
        )
        // The keyed form gives servers a and b named from their keys, and b's host replaces the
        // default.
        assertEquals(Cluster(listOf(Server("a", 1), Server("b", 2, "example"))), context.convert<Cluster>(root.get("keyed")))
        assertEquals(Cluster(listOf(Server("c", 3)), listOf("x")), context.convert<Cluster>(root.get("listed")))
    }

    @Test
    fun `missing or invalid parameters fail`() {
        context.registerKotlinConverter<Server>()
        val root = parse("noPort { host: h }\nzero { port: 0 }\nblank { port: 1, host: \"\" }")
        // Column 8 is the opening brace of noPort, the object that lacks port.
        assertLoadError("Must specify a value for property 'port' at line 1, column 8") { context.convert<Server>(root.get("noPort")) }
        // Column 14 is the 0; the bound prints as 1.0 because @AtLeast is given 1.0 here.
        assertLoadError("Must be at least 1.0 at line 2, column 14") { context.convert<Server>(root.get("zero")) }
        // validate receives the object node, so the error sits at its brace, column 7.
        assertLoadError("Host must not be blank at line 3, column 7") { context.convert<Server>(root.get("blank")) }
    }

    @Test
    fun `key based converter reads objects and arrays`() {
        context.registerKotlinConverter<Label>()
        // Label has no @ConfigKey, so in keyed form the keys a and b are dropped and only the
        // values remain, in order.
        context.registerConverter<Collection<Label>>(KeyBasedKotlinConverter())
        val root = parse("byKey { a { text: one }, b { text: two } }\nasList: [{ text: three }]")
        assertEquals(listOf(Label("one"), Label("two")), context.convert<Collection<Label>>(root.get("byKey")))
        assertEquals(listOf(Label("three")), context.convert<Collection<Label>>(root.get("asList")))
    }

    @Test
    fun `reified helpers keep generic types`() {
        context.registerKotlinConverter<Server>()
        // The node is read as text and split on the comma, so "3,4" becomes 3 to 4.
        context.registerConverter<Pair<Int, Int>>(TypeConverter { node, _, ctx ->
            ctx.expectText(node).value.split(",").let { it[0].toInt() to it[1].toInt() }
        })
        val root = parse("ports: [1, 2]\nservers { a { port: 1 } }\npair: \"3,4\"")
        // Kotlin's List is covariant, so its Java form carries the wildcard ? extends Integer.
        assertEquals("java.util.List<? extends java.lang.Integer>", complexTypeOf<List<Int>>().type.typeName)
        assertEquals(listOf(1, 2), context.convert<List<Int>>(root.get("ports")))
        // get returns a value that is invoked to perform the conversion; each Server name is
        // filled from its map key.
        assertEquals(mapOf("a" to Server("a", 1)), context.get<Map<String, Server>>(root, "servers")())
        assertEquals(3 to 4, context.convert<Pair<Int, Int>>(root.get("pair")))
    }
}
