/*
 * Tests StandardParser on inline text and compares the parsed ObjectNode tree mostly through
 * flatten(), which turns it into maps, lists, BigDecimal numbers, booleans and strings. It covers
 * the syntax and the positions in its errors, ${...} references with dotted key and index paths,
 * spreads with ... inside arrays, and navigation of the resulting node tree.
 */
package com.dorvivo.config.parser;

import com.dorvivo.config.node.ArrayNode;
import com.dorvivo.config.node.ConfigurationNode;
import com.dorvivo.config.node.ObjectNode;
import com.dorvivo.config.node.PathEntry;
import com.dorvivo.config.node.TextNode;
import com.dorvivo.config.parser.standard.StandardParser;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class StandardParserTest {

    static ObjectNode parse(String text) throws IOException {
        return new StandardParser().parse(new StringReader(text));
    }

    private static void assertParseError(String text, String message) {
        ParseException e = assertThrows(ParseException.class, () -> parse(text));
        assertEquals(message, e.getMessage());
    }

    @Test
    void parsesValuesCommentsAndSeparators() throws IOException {
        // The doubled backslashes reach the parser as single ones, so the parser decodes the tab
        // and Unicode escapes itself; entries are split by commas or newlines, and an object can
        // follow its key without a colon.
        ObjectNode root = parse("""
                // a comment
                name: "tab\\there \\u0041", quote: 'it\\'s'
                color: dark-red
                count: -12, ratio: 3.5, big: 1e3
                /* a comment
                   over two lines */
                flags: [true, false
                  on]
                server {
                  "host name": localhost
                  empty {}
                }
                """);
        Map<String, Object> server = new LinkedHashMap<>();
        server.put("host name", "localhost");
        server.put("empty", Map.of());
        Map<String, Object> expected = new LinkedHashMap<>();
        expected.put("name", "tab\there A");
        expected.put("quote", "it's");
        expected.put("color", "dark-red");
        expected.put("count", new BigDecimal("-12"));
        expected.put("ratio", new BigDecimal("3.5"));
        // BigDecimal.equals compares scale, so this only matches if 1e3 keeps its written form
        // rather than becoming 1000.
        expected.put("big", new BigDecimal("1e3"));
        // The newline inside the array separates elements, and on is not read as a boolean but
        // stays text.
        expected.put("flags", List.of(true, false, "on"));
        expected.put("server", server);
        assertEquals(expected, root.flatten());
        // Keys keep the order they were written in.
        assertEquals(List.copyOf(expected.keySet()), root.keySet().stream().map(TextNode::getValue).toList());
        // Wrapping the whole input in braces gives the same tree as leaving them out.
        assertEquals(Map.of("a", new BigDecimal(1)), parse("{ a: 1 }").flatten());
    }

    @Test
    void syntaxErrorsNameLineAndColumn() {
        assertParseError("a: 1\nb: #", "Unexpected character at line 2, column 4");
        assertParseError("a {\n  b: 1\n", "Unexpected end of file - expected '}' at line 2, column 7");
        assertParseError("a: 1\na: 2", "Duplicate key at line 2, column 1");
        // Keys are compared after escapes are decoded, so the escaped key collides with ab.
        assertParseError("ab: 1\n\"a\\u0062\": 2", "Duplicate key at line 2, column 1");
        assertParseError("a 1", "Unexpected token - expected one of: ':', '{' at line 1, column 3");
        // The position is the start of the string literal, not of the bad escape inside it.
        assertParseError("a: \"x\\q\"", "Unknown escape character at line 1, column 4");
    }

    @Test
    void resolvesReferencesChainsAndSpreads() throws IOException {
        // References may point forward and through other references: early reads copy, which is
        // itself a reference to nested written later, and then indexes matrix.0.1, giving 6. They
        // therefore resolve against the whole text, not only what comes before them.
        ObjectNode root = parse("""
                early: ${copy.matrix.0.1}
                earlyIndex: ${refs.0.1}
                refs: [${nested.matrix.1}]
                "tab\\tkey": 3
                g: ${"tab\\tkey"}
                a: 1
                b: ${a}
                c: ${b}
                list: [${a}, 2]
                d: ${list.0}
                nested { matrix: [[5, 6], [7, 8]] }
                e: ${nested.matrix.1.0}
                spread: [0, ...${list}, 4]
                f: ${spread.3}
                copy: ${nested}
                twice: [...${list}, ...${list}]
                """);
        Map<String, Object> flat = root.flatten();
        BigDecimal one = new BigDecimal(1);
        assertEquals(one, flat.get("b"));
        assertEquals(one, flat.get("c"));
        assertEquals(List.of(one, new BigDecimal(2)), flat.get("list"));
        assertEquals(one, flat.get("d"));
        assertEquals(new BigDecimal(7), flat.get("e"));
        // The spread inserts the elements of list, so [0, ...[1, 2], 4] becomes [0, 1, 2, 4], and
        // f, at index 3, is 4.
        assertEquals(List.of(BigDecimal.ZERO, one, new BigDecimal(2), new BigDecimal(4)), flat.get("spread"));
        assertEquals(new BigDecimal(4), flat.get("f"));
        assertEquals(flat.get("nested"), flat.get("copy"));
        assertEquals(new BigDecimal(6), flat.get("early"));
        // refs holds the single element nested.matrix.1, that is [7, 8], so refs.0.1 is 8.
        assertEquals(new BigDecimal(8), flat.get("earlyIndex"));
        assertEquals(new BigDecimal(3), flat.get("tab\tkey"));
        assertEquals(new BigDecimal(3), flat.get("g"));
        // The same list can be spread twice in one array.
        assertEquals(List.of(one, new BigDecimal(2), one, new BigDecimal(2)), flat.get("twice"));
    }

    @Test
    void badReferencesAndSpreadsFail() {
        assertParseError("a: ${b}\nb: ${a}", "Circular reference detected - please break the cycle at line 2, column 4");
        assertParseError("a { b: ${a} }", "Circular reference detected - please break the cycle at line 1, column 8");
        // Circular reference errors point at ${, column 8 here, while the spread errors below
        // point at the ... that starts the spread, column 5.
        assertParseError("a: [...${a}]", "Circular reference detected - please break the cycle at line 1, column 8");
        assertParseError("a: 1\nb: ${a.x}", "Invalid reference at line 2, column 4");
        // An index past the end is an invalid reference, the same as a key looked up in a number.
        assertParseError("a: [1]\nb: ${a.3}", "Invalid reference at line 2, column 4");
        assertParseError("n: 1\nl: [...${n}]", "Unable to spread numbers at line 2, column 5");
        assertParseError("a: [1]\nb { ...${a} }", "Spreading is not supported in objects at line 2, column 5");
    }

    @Test
    void nodeTreeAnswersLookupsAndPaths() throws IOException {
        ObjectNode root = parse("server { host: h, ports: [80, 443] }");
        ObjectNode server = (ObjectNode) root.get("server");
        assertEquals(1, root.size());
        assertTrue(server.containsKey("host"));
        assertFalse(server.containsKey("port"));
        assertNull(server.getOrNull("port"));
        // get throws for a missing key, while getOrNull returns null.
        assertThrows(NoSuchElementException.class, () -> server.get("port"));
        assertEquals("host", server.getKey("host").getValue());
        assertEquals(2, server.values().size());
        assertEquals(2, server.entrySet().size());
        List<String> seen = new ArrayList<>();
        server.forEach((key, value) -> seen.add(key.getValue() + "=" + value.flatten()));
        // forEach visits entries in source order, and the flattened list prints as [80, 443].
        assertEquals(List.of("host=h", "ports=[80, 443]"), seen);

        ArrayNode ports = (ArrayNode) server.get("ports");
        ConfigurationNode port = ports.get(1);
        assertEquals(new BigDecimal(443), port.flatten());
        // An array element's parent is the array.
        assertSame(ports, port.getParent());
        PathEntry last = port.getPath().last();
        assertTrue(last.isIndex());
        assertEquals(1, last.getIndex());
        // The last path entry of an element holds its index together with the containing array,
        // not the element itself.
        assertSame(ports, last.getNode());
        // Path entries start below the root, so ports has two: server and ports.
        assertEquals(List.of("server", "ports"), ports.getPath().getEntries().stream().map(e -> e.getKey().getValue()).toList());
        // The root's path is empty, so last() gives null.
        assertNull(root.getPath().last());
    }
}
