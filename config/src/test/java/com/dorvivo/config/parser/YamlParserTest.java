/*
 * Checks that YamlParser yields the same kind of ObjectNode tree as StandardParser: quoted scalars
 * stay text, plain numbers become BigDecimal, merge keys copy an anchored mapping, and errors
 * carry a line and column.
 */
package com.dorvivo.config.parser;

import com.dorvivo.config.node.ObjectNode;
import com.dorvivo.config.parser.yaml.YamlParser;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class YamlParserTest {

    private static ObjectNode parse(String text) {
        return new YamlParser().parse(new StringReader(text));
    }

    @Test
    void parsesScalarsSequencesMappingsAndMerges() {
        ObjectNode root = parse("""
                name: test
                quoted: "1"
                count: 3
                ratio: 1.5
                enabled: true
                items: [a, 2]
                base: &base
                  host: h
                  port: 1
                derived:
                  <<: *base
                  port: 2
                """);
        Map<String, Object> flat = root.flatten();
        assertEquals("test", flat.get("name"));
        assertEquals("1", flat.get("quoted"));
        assertEquals(new BigDecimal(3), flat.get("count"));
        assertEquals(new BigDecimal("1.5"), flat.get("ratio"));
        assertEquals(true, flat.get("enabled"));
        assertEquals(List.of("a", new BigDecimal(2)), flat.get("items"));
        // The merge supplies host, and the port written after <<: replaces the merged 1 with 2.
        assertEquals(Map.of("host", "h", "port", new BigDecimal(2)), flat.get("derived"));
    }

    @Test
    void yamlErrorsAndListRootNameAPosition() {
        ParseException invalid = assertThrows(ParseException.class, () -> parse("a: [1, 2\nb: 3"));
        // Only the line is pinned; the column is matched as any run of digits.
        assertTrue(invalid.getMessage().matches(".* at line 2, column \\d+"), invalid.getMessage());
        ParseException list = assertThrows(ParseException.class, () -> parse("- a\n- b"));
        // A top-level sequence is rejected, and the error is placed at its start.
        assertEquals("Root node must be an object at line 1, column 1", list.getMessage());
    }
}
