/*
 * Runs ConfigurationNodeConverter over node trees that StandardParser builds from inline text,
 * covering scalars, enums, arrays, collections and maps, records, classes registered with
 * ConstructorConverter, the get builder, annotation validators and mappings, and keyed objects
 * read as lists. Each test parses its text first, so error messages carry real source positions,
 * and the expected strings show lines and columns counted from 1. The converter field lives on the
 * test instance, and JUnit 5 by default creates a fresh instance for each test method, so
 * converters and validators registered in one test do not leak into another.
 */
package com.dorvivo.config.conversion;

import com.dorvivo.config.ComplexType;
import com.dorvivo.config.ConfigLoadException;
import com.dorvivo.config.conversion.converters.ConstructorConverter;
import com.dorvivo.config.conversion.converters.ObjectAsListConverter;
import com.dorvivo.config.node.ConfigurationNode;
import com.dorvivo.config.node.ObjectNode;
import com.dorvivo.config.parser.standard.StandardParser;
import com.dorvivo.config.validation.AnnotationValidator;
import com.dorvivo.config.validation.ConfigValidators;
import com.dorvivo.config.validation.NotBlank;
import com.dorvivo.config.validation.NotEmpty;
import com.dorvivo.config.validation.ValidateWith;
import com.dorvivo.config.validation.number.AtLeast;
import com.dorvivo.config.validation.number.AtMost;
import com.dorvivo.config.validation.number.LessThan;
import com.dorvivo.config.validation.number.MoreThan;

import java.io.IOException;
import java.io.StringReader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import static org.junit.jupiter.api.Assertions.*;

class ConversionTest {
    private final ConfigurationNodeConverter converter = new ConfigurationNodeConverter();

    /**
     * Shared with OptionsLoaderTest through a static import, which is why it is static and
     * package-visible.
     */
    static ObjectNode parse(String text) throws IOException {
        return new StandardParser().parse(new StringReader(text));
    }

    /**
     * Checks the full message as well as the exception type, so a shifted position in the trailing
     * "at line, column" text fails the test.
     */
    private static void assertLoadError(String message, Executable executable) {
        assertEquals(message, assertThrows(ConfigLoadException.class, executable).getMessage());
    }

    /**
     * DARK_RED has an underscore so the tests can show that hyphens, spaces and letter case in the
     * source still match it.
     */
    enum Color { RED, DARK_RED }

    @Test
    void convertsValuesCollectionsAndGenericTypes() throws IOException {
        ObjectNode root = parse("""
                s: text, b: true, whole: 7, fraction: 2.5, huge: 12345678901234567890
                colors: [red, dark-red, "Dark Red"]
                ints: [3, 1, 3]
                map { a: 1, b: 2 }
                nested: [[1], [2, 3]]
                """);
        ConfigurationNode whole = root.get("whole");
        assertEquals("text", converter.convert(root.get("s"), String.class));
        assertEquals(true, converter.convert(root.get("b"), boolean.class));
        assertEquals((byte) 7, (Byte) converter.convert(whole, byte.class));
        assertEquals((short) 7, (Short) converter.convert(whole, Short.class));
        assertEquals(7, (Integer) converter.convert(whole, int.class));
        assertEquals(7L, (Long) converter.convert(whole, long.class));
        assertEquals(2.5f, (Float) converter.convert(root.get("fraction"), float.class));
        assertEquals(2.5, (Double) converter.convert(root.get("fraction"), Double.class));
        assertEquals(new BigInteger("12345678901234567890"), converter.convert(root.get("huge"), BigInteger.class));
        assertEquals(new BigDecimal("2.5"), converter.convert(root.get("fraction"), BigDecimal.class));
        // The spellings red, dark-red and "Dark Red" give RED, DARK_RED, DARK_RED; the anonymous
        // ComplexType subclass keeps the List<Color> element type that a plain Class would lose to
        // erasure.
        assertEquals(List.of(Color.RED, Color.DARK_RED, Color.DARK_RED), converter.convert(root.get("colors"), new ComplexType<List<Color>>() {}));
        assertArrayEquals(new int[]{3, 1, 3}, converter.convert(root.get("ints"), int[].class));
        // Converting [3, 1, 3] to a Set drops the repeated 3, leaving two elements.
        assertEquals(Set.of(3, 1), converter.convert(root.get("ints"), new ComplexType<Set<Integer>>() {}));
        Queue<Integer> queue = converter.convert(root.get("ints"), new ComplexType<Queue<Integer>>() {});
        // LinkedList.equals only succeeds against another List with the same elements in the same
        // order, so the converted Queue must also be a List and must keep both 3s.
        assertEquals(new LinkedList<>(List.of(3, 1, 3)), queue);
        // The expected values are Long because Integer 1 is not equal to Long 1, so the map values
        // must come out as Long.
        assertEquals(Map.of("a", 1L, "b", 2L), converter.convert(root.get("map"), new ComplexType<Map<String, Long>>() {}));
        // Nested generic types convert level by level, giving [[1], [2, 3]].
        assertEquals(List.of(List.of(1), List.of(2, 3)), converter.convert(root.get("nested"), new ComplexType<List<List<Integer>>>() {}));
    }

    @Test
    void wrongValuesFailNamingWhere() throws IOException {
        // Each entry has its own line so every failure names a different one: s on 1, f on 2, big
        // on 3, color on 4.
        ObjectNode root = parse("s: text\nf: 2.5\nbig: 300\ncolor: blue");
        // Column 4 is where text starts in "s: text", so errors point at the value node, not at
        // its key.
        assertLoadError("Expected a number, got a text value at line 1, column 4", () -> converter.convert(root.get("s"), int.class));
        assertLoadError("Expected an array, got a number at line 2, column 4", () -> converter.convert(root.get("f"), int[].class));
        // A fractional number is refused for int instead of being truncated.
        assertLoadError("Invalid value 2.5 for int at line 2, column 4", () -> converter.convert(root.get("f"), int.class));
        // 300 lies outside the byte range of -128 to 127 and is reported instead of wrapping.
        assertLoadError("Invalid value 300 for byte at line 3, column 6", () -> converter.convert(root.get("big"), byte.class));
        // The possible values are the enum constants in lowercase, joined by comma and space.
        assertLoadError("Invalid value 'blue'. Possible values: red, dark_red at line 4, column 8", () -> converter.convert(root.get("color"), Color.class));
        // A target type with no converter raises IllegalArgumentException rather than
        // ConfigLoadException.
        assertThrows(IllegalArgumentException.class, () -> converter.convert(root.get("s"), Runnable.class));
    }

    public record Server(@ConfigName("host-name") String host, @AtLeast(1) int port, List<String> tags) {}

    /**
     * Built through ConstructorConverter once registered; after construction validate receives the
     * object node, so an error can be placed on a single property.
     */
    public static class Endpoint implements ValidateFields {
        final String url;
        final int timeout;

        public Endpoint(String url, int timeout) {
            this.url = url;
            this.timeout = timeout;
        }

        /**
         * Excluded from construction, so a missing timeout is an error instead of falling back to
         * the 10 this constructor would supply.
         */
        @IgnoreConstructor
        public Endpoint(String url) {
            this(url, 10);
        }

        @Override
        public void validate(ObjectNode node, ConverterContext context) {
            if (timeout > 60) {
                // node.get("timeout") places the error on the timeout value, column 34 in the slow
                // entry.
                throw new ConfigLoadException(node.get("timeout"), "Timeout too long");
            }
        }
    }

    /**
     * Has both a no-argument and a full constructor; the field defaults "none" and 0 would show
     * through if the node's values were not applied.
     */
    public static class Pair {
        String left = "none";
        int right;

        public Pair() {}

        public Pair(String left, int right) {
            this.left = left;
            this.right = right;
        }
    }

    @Test
    void buildsRecordsAndRegisteredClasses() throws IOException {
        ObjectNode root = parse("""
                server { host-name: "example.org", port: 80, tags: [a] }
                endpoint { url: "http://x", timeout: 5 }
                partial { url: "http://y" }
                slow { url: "http://z", timeout: 90 }
                """);
        // Runs before any registerConverter call, showing that records convert without one.
        assertEquals(new Server("example.org", 80, List.of("a")), converter.convert(root.get("server"), Server.class));
        // Endpoint is a plain class and needs this registration before convert; it changes the
        // shared converter for the rest of this test.
        converter.registerConverter(Endpoint.class, new ConstructorConverter<>());
        Endpoint endpoint = converter.convert(root.get("endpoint"), Endpoint.class);
        assertEquals("http://x", endpoint.url);
        assertEquals(5, endpoint.timeout);
        // Column 9 is the opening brace of partial, the object node that lacks the key.
        assertLoadError("Must specify a value for property 'timeout' at line 3, column 9", () -> converter.convert(root.get("partial"), Endpoint.class));
        assertLoadError("Timeout too long at line 4, column 34", () -> converter.convert(root.get("slow"), Endpoint.class));
        converter.registerConverter(Pair.class, new ConstructorConverter<>());
        Pair pair = converter.convert(parse("left: l, right: 2"), Pair.class);
        assertEquals("l", pair.left);
        assertEquals(2, pair.right);
    }

    @Test
    void getReadsOneKeyWithDefaultsRequiredAndValidation() throws IOException {
        ObjectNode root = parse("port: 8080");
        assertEquals(8080, converter.get(root, "port", int.class).required().convert());
        assertEquals("h", converter.get(root, "host", String.class).defaultValue("h").convert());
        // With a null default and no key present, the result reports that the default was used and
        // has no child node.
        ConverterContext.GetBuilderResult<String> absent = converter.get(root, "host", String.class).defaultValue(null).result();
        assertTrue(absent.isDefault());
        assertNull(absent.childNode());
        assertLoadError("Must specify a value for property 'host' at line 1, column 1", () -> converter.get(root, "host", String.class).required().convert());
        // required with a message overrides the earlier default, so the absent key still fails,
        // using the custom text.
        assertLoadError("Host is needed at line 1, column 1", () -> converter.get(root, "host", String.class).defaultValue("h").required("Host is needed").convert());
        // The validation runs on the converted 8080 at column 7; this message prints the bound as
        // 1024, while the annotation messages below print bounds such as 10.0.
        assertLoadError("Must not be more than 1024 at line 1, column 7", () -> converter.get(root, "port", Integer.class).addValidation(ConfigValidators.atMost(1024)).convert());
    }

    /**
     * Runtime retention is what lets reflection see these annotations on record components;
     * without it the converter could not find Even or Upper.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface Even {}

    @Retention(RetentionPolicy.RUNTIME)
    @interface Upper {}

    static final class PositiveValidator implements AnnotationValidator<ValidateWith, Integer> {
        @Override
        public void validate(Integer value, ValidateWith annotation, ConfigurationNode node, Type valueType, ConverterContext context) {
            if (value <= 0) {
                throw new ConfigLoadException(node, "Must be positive");
            }
        }
    }

    /**
     * Each component carries one rule, and the text valid in the test below satisfies all of them
     * at once.
     */
    public record Checked(@NotBlank String name, @NotEmpty List<String> items, @AtLeast(1) int atLeast, @AtMost(10) int atMost,
                   @LessThan(5) int lessThan, @MoreThan(0) int moreThan, @ValidateWith(PositiveValidator.class) int positive,
                   @Even int even, @Upper String code) {}

    public record Labeled(@NotEmpty String label) {}

    @Test
    void annotationsValidateAndMapValues() throws IOException {
        // Registered before conversion; the lambda receives the converted Integer and rejects odd
        // values, so even: 3 fails.
        converter.registerAnnotationValidator(Even.class, (Integer value, Even annotation, ConfigurationNode node, Type type, ConverterContext context) -> {
            if (value % 2 != 0) {
                throw new ConfigLoadException(node, "Must be even");
            }
        });
        // The mapping replaces the converted value, turning code: ab into "AB" in the built
        // record.
        converter.registerAnnotationMapping(Upper.class, new FieldAnnotationMapping<>() {
            @Override
            @SuppressWarnings("unchecked")
            public <S> S mapValue(ConfigurationNode node, ConverterContext context, FieldDescriptor field, S originalValue, Upper annotation) {
                return (S) ((String) originalValue).toUpperCase();
            }
        });
        String valid = "name: n, items: [a], atLeast: 1, atMost: 10, lessThan: 4, moreThan: 1, positive: 1, even: 2, code: ab";
        assertEquals(new Checked("n", List.of("a"), 1, 10, 4, 1, 1, 2, "AB"), converter.convert(parse(valid), Checked.class));
        assertEquals(new Labeled("x"), converter.convert(parse("label: x"), Labeled.class));
        // Each key is a fragment of valid, and each value is the message expected when only that
        // fragment is swapped for its entry in replacements.
        Map<String, String> failures = Map.of(
                "name: n", "Can't specify an empty string",
                "items: [a]", "Must specify at least one value",
                "atLeast: 1", "Must be at least 1.0",
                "atMost: 10", "Must not be more than 10.0",
                "lessThan: 4", "Must be < 5.0",
                "moreThan: 1", "Must be > 0.0",
                "positive: 1", "Must be positive",
                "even: 2", "Must be even");
        // The bad values sit on or just past each bound: lessThan 5 and moreThan 0 fail because
        // those checks are strict, while atLeast 1 and atMost 10 in valid pass because those are
        // inclusive; a single space counts as blank for @NotBlank.
        Map<String, String> replacements = Map.of("name: n", "name: \" \"", "items: [a]", "items: []", "atLeast: 1", "atLeast: 0",
                "atMost: 10", "atMost: 11", "lessThan: 4", "lessThan: 5", "moreThan: 1", "moreThan: 0", "positive: 1", "positive: -1", "even: 2", "even: 3");
        failures.forEach((entry, message) -> {
            String text = valid.replace(entry, replacements.get(entry));
            // The expected column is where the value starts: the fragment's index plus its colon's
            // index gives the colon's 0-based offset, then 1 more makes it 1-based and 2 more
            // skips ": ". For atLeast: 0 the fragment starts at 21 and its colon is at 7, so 21 +
            // 7 + 3 = 31.
            int column = text.indexOf(replacements.get(entry)) + replacements.get(entry).indexOf(':') + 3;
            assertLoadError(message + " at line 1, column " + column, () -> converter.convert(parse(text), Checked.class));
        });
    }

    public record Entry(@ConfigKey String id, int port) {}

    @Test
    void objectAsListGivesElementsTheirKeys() throws IOException {
        ObjectNode root = parse("servers { a { port: 1 }, b { port: 2 } }\nlist: [{ id: c, port: 3 }]");
        ComplexType<Collection<Entry>> type = new ComplexType<>() {};
        // The same ComplexType instance is used to register and to convert, so the lookup matches
        // this exact generic type.
        converter.registerConverter(type, new ObjectAsListConverter<>());
        // The keys a and b become the ids, in source order.
        assertEquals(List.of(new Entry("a", 1), new Entry("b", 2)), converter.convert(root.get("servers"), type));
        // An array is accepted too, and its elements take id from their own fields.
        assertEquals(List.of(new Entry("c", 3)), converter.convert(root.get("list"), type));
    }
}
