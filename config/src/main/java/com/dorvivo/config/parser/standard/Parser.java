/*
 * Turns the lexer's token stream into a tree of source objects, arrays, texts, numbers, booleans,
 * references and spreads, each tagged with the source text it came from. Tokens arrive through
 * nextParserNode, which drops spaces and comments, and are buffered by peek and nextNode so each
 * reader can look ahead before consuming. Every fetched token is logged in allReadNodes and every
 * consumed one in consumedNodes; getSourceContent slices the first log to rebuild span text, and
 * the second supplies the last token read for end positions and errors.
 */
package com.dorvivo.config.parser.standard;

import com.dorvivo.config.parser.ParseException;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Collectors;

import static com.dorvivo.config.parser.standard.LexNodeType.*;

final class Parser {
    /**
     * Holds at most one looked-ahead token, because peek pushes only when the stack is empty; the
     * null end-of-input marker can sit here too.
     */
    private final Stack<LexerNode> stack = new Stack<>();
    /**
     * Only non-null tokens are added, so the last entry is the last real token taken, which
     * getLastRead returns.
     */
    private final List<LexerNode> consumedNodes = new ArrayList<>();
    /**
     * Includes whitespace, comment and newline tokens, and the null at end of input, so spans
     * rebuilt from it keep the original spacing.
     */
    private final List<LexerNode> allReadNodes = new ArrayList<>();
    private final Lexer lexer;

    /**
     * Indexed by the character after a backslash; a zero entry means there is no such escape, and
     * characters of 256 or above are rejected before indexing.
     */
    private static final char[] escapeMapping = new char[256];

    static {
        addEscapeMapping('t', '\t');
        addEscapeMapping('b', '\b');
        addEscapeMapping('n', '\n');
        addEscapeMapping('r', '\r');
        addEscapeMapping('f', '\f');
        addEscapeMapping('\\', '\\');
        addEscapeMapping('"', '"');
        addEscapeMapping('\'', '\'');
        addEscapeMapping('/', '/');
    }

    private static void addEscapeMapping(char from, char to) {
        escapeMapping[from] = to;
    }

    public Parser(Lexer lexer) {
        this.lexer = lexer;
    }

    /**
     * Accepts either a braced object or bare key-value pairs at top level. Empty input gives an
     * empty object with empty content at 0,0, and input of only newlines gives an empty object
     * whose content spans those newlines.
     */
    public SourceObject parse() throws IOException {
        LexerNode start = peek();
        readWhitespace();
        LexerNode next = peek();
        if(next == null) {
            next = !consumedNodes.isEmpty() ? consumedNodes.get(consumedNodes.size()-1) : start;
            if(start == null) {
                return new SourceObject(Collections.emptyMap(), Collections.emptyMap(), new SourceContent("", new SourcePosition(0, 0), new SourcePosition(0, 0)));
            }
            return new SourceObject(new LinkedHashMap<>(), new LinkedHashMap<>(), getSourceContent(start, next));
        }
        if(next.getType() == LEFT_CURLY) {
            return readObject();
        }
        // Without braces, the whole input is the object body, so once reading stops at a token
        // that cannot start a key, anything other than trailing newlines is an error.
        Map<SourceText, SourceData> result = readObjectContents();
        Map<String, SourceData> keys = new LinkedHashMap<>();
        result.forEach((key, value) -> keys.put(key.getValue(), value));
        readWhitespace();
        LexerNode finalNode = nextNode();
        if(finalNode != null) {
            throw makeException(finalNode, "Unexpected token");
        }
        return new SourceObject(result, keys, getSourceContent(start, getLastRead()));
    }

    private SourceArray readArray() throws IOException {
        LexerNode start = nextExpectType(LEFT_SQUARE);
        List<SourceData> result = readArrayContents();
        LexerNode end = nextExpectType(RIGHT_SQUARE);
        return new SourceArray(result, getSourceContent(start, end));
    }

    /**
     * Commas between elements are optional: a comma is consumed if one follows a value, and the
     * loop ends at ']' or end of input, leaving readArray to demand the ']'. A trailing comma is
     * accepted because the next round sees ']'.
     */
    private List<SourceData> readArrayContents() throws IOException {
        List<SourceData> result = new ArrayList<>();
        while(true) {
            readWhitespace();
            LexerNode next = peek();
            if(next == null || next.getType() == RIGHT_SQUARE) {
                break;
            }
            result.add(readValue());
            readWhitespace();
            LexerNode delimiter = peekExpectExists();
            if(delimiter.getType() == COMMA) {
                nextNode();
            }
        }

        return result;
    }

    private SourceObject readObject() throws IOException {
        LexerNode start = nextExpectType(LEFT_CURLY);
        Map<SourceText, SourceData> result = readObjectContents();
        Map<String, SourceData> keys = new LinkedHashMap<>();
        result.forEach((key, value) -> keys.put(key.getValue(), value));
        LexerNode end = nextExpectType(RIGHT_CURLY);
        return new SourceObject(result, keys, getSourceContent(start, end));
    }

    /**
     * Keys may be names, quoted text, numbers or true/false; reading stops, without consuming, at
     * the first token that is none of these, such as '}'. A key must be followed by ':' or
     * directly by '{', so "a { b: 1 }" reads like "a: { b: 1 }", and the comma after a value is
     * optional.
     */
    private Map<SourceText, SourceData> readObjectContents() throws IOException {
        Map<SourceText, SourceData> result = new LinkedHashMap<>();

        Set<String> usedKeys = new HashSet<>();
        while(true) {
            readWhitespace();
            LexerNode next = peek();
            // The spread is parsed first so the error can cover its whole span, from the spread
            // token to the last token of its value.
            if(next != null && next.getType() == SPREAD) {
                readSpread();
                throw makeException(next, getLastRead(), "Spreading is not supported in objects");
            }
            if(next == null || (next.getType() != NAME && next.getType() != TEXT
                    && next.getType() != NUMBER && next.getType() != TRUE && next.getType() != FALSE)) {
                break;
            }
            String key;
            // The key string is the token's value as text (quoted keys unescaped like text values),
            // otherwise its fixed representation, otherwise its raw text.
            Object value = next.getValue();
            if(value != null) {
                key = next.getType() == TEXT ? unescapeText(next, (String)value) : value.toString();
            }
            else {
                key = next.getType().getRepresentation();
            }
            if(key == null) {
                key = next.getTextForm();
            }
            // Duplicates are detected on the final key string, so a bare name and a quoted text
            // with the same content clash.
            if(!usedKeys.add(key)) {
                throw makeException(next, "Duplicate key");
            }
            nextNode();
            readWhitespace();
            LexerNode delimiter = peekExpectExists();
            // When '{' follows the key, it is left in place for readValue to read as the nested
            // object.
            expectType(delimiter, COLON, LEFT_CURLY);
            if(delimiter.getType() == COLON) {
                nextNode();
            }
            readWhitespace();
            result.put(new SourceText(key, getSourceContent(next)), readValue());
            readWhitespace();
            next = peek();
            if(next != null && next.getType() == COMMA) {
                nextNode();
            }
        }
        return result;
    }

    /**
     * Dispatches on the next token without consuming it, so each reader takes its own opening
     * token through nextExpectType.
     */
    private SourceData readValue() throws IOException {
        readWhitespace();
        LexerNode node = peekExpectExists();
        LexNodeType type = node.getType();
        switch(type) {
            case TRUE:
            case FALSE:
            return readBoolean();

            case NAME:
            case TEXT:
            return readText();

            case NUMBER:
            return readNumber();

            case LEFT_CURLY:
            return readObject();

            case LEFT_SQUARE:
            return readArray();

            case REFERENCE:
            return readReference();

            case SPREAD:
            return readSpread();

            default:
            throw makeException(node, "Unexpected token - expected value");
        }
    }

    private SourceText readText() throws IOException {
        LexerNode node = nextExpectType(TEXT, NAME);
        return new SourceText(unescapeText(node, (String)node.getValue()), getSourceContent(node));
    }

    private String unescapeText(LexerNode node, String text) {
        int len = text.length();
        StringBuilder builder = new StringBuilder(text.length());
        for(int i = 0; i < len; i++) {
            char ch = text.charAt(i);
            if(ch != '\\') {
                builder.append(ch);
            }
            else {
                if(++i >= len) {
                    throw makeException(node, "Unexpected end of string");
                }
                char toEscape = text.charAt(i);
                if(toEscape == 'u') {
                    // Here i is at the 'u', so the digits sit at i+1 to i+4, and i+4 must be a
                    // valid index.
                    if(i + 4 >= len) {
                        throw makeException(node, "Unexpected end of unicode character");
                    }
                    char result = 0;
                    for(int j = 0; j < 4; j++) {
                        char c = text.charAt(++i);
                        result <<= 4;
                        if(c >= '0' && c <= '9') {
                            result += (c - '0');
                        }
                        else if(c >= 'a' && c <= 'f') {
                            result += (c - 'a' + 10);
                        }
                        else if(c >= 'A' && c <= 'F') {
                            result += (c - 'A' + 10);
                        }
                        else {
                            throw makeException(node, "Invalid unicode escape");
                        }
                    }
                    builder.append(result);
                }
                else {
                    if(toEscape >= escapeMapping.length) {
                        throw makeException(node, "Unknown escape character");
                    }
                    char escaped = escapeMapping[toEscape];
                    if(escaped == 0) {
                        throw makeException(node, "Unknown escape character");
                    }
                    builder.append(escaped);
                }
            }
        }
        return builder.toString();
    }

    private SourceNumber readNumber() throws IOException {
        LexerNode node = nextExpectType(NUMBER);
        return new SourceNumber((BigDecimal) node.getValue(), getSourceContent(node));
    }

    private SourceBoolean readBoolean() throws IOException {
        LexerNode node = nextExpectType(TRUE, FALSE);
        return new SourceBoolean(node.getType() == TRUE, getSourceContent(node));
    }

    /**
     * The spread's span runs from the spread token to the last token its value consumed.
     */
    private SourceSpread readSpread() throws IOException {
        LexerNode node = nextExpectType(SPREAD);
        return new SourceSpread(readValue(), getSourceContent(node, getLastRead()));
    }

    /**
     * Reads a reference token and '{', then path parts separated by '.', up to '}'. Texts and
     * names become SourceText parts; numbers must be whole and within 0 to Integer.MAX_VALUE, so
     * 2.0 is kept as index 2 while 2.5 and -1 are rejected. Empty braces raise "Must specify a
     * path".
     */
    private SourceReference readReference() throws IOException {
        readWhitespace();
        // Peeked rather than taken, so this token is kept as the span's start before the two
        // expected tokens are consumed.
        LexerNode start = peekExpectExists();
        LexerNode end = start;
        nextExpectType(REFERENCE);
        nextExpectType(LEFT_CURLY);

        List<Object> path = new ArrayList<>();
        while(true) {
            LexerNode pathNode = nextExpectExists();
            LexNodeType type = pathNode.getType();
            if(type == RIGHT_CURLY) {
                break;
            }

            expectType(pathNode, TEXT, NAME, NUMBER);
            if(type == NUMBER) {
                BigDecimal number = (BigDecimal)pathNode.getValue();
                if(!isInteger(number) || number.compareTo(BigDecimal.ZERO) < 0 || number.compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) > 0) {
                    throw makeException(pathNode, "Invalid index");
                }
                path.add(number.intValue());
            }
            else {
                path.add(new SourceText(unescapeText(pathNode, (String)pathNode.getValue()), getSourceContent(pathNode)));
            }

            LexerNode next = peekExpectExists();
            if(next.getType() != RIGHT_CURLY) {
                nextExpectType(PATH_SEPARATOR);
            }
            // After the final part this is the peeked '}', so the span ends at the closing brace.
            end = next;
        }

        if(path.isEmpty()) {
            throw makeException(start, end, "Must specify a path");
        }
        return new SourceReference(path.toArray(), getSourceContent(start, end));
    }

    /**
     * A scale of zero or less is already whole, as in 1E+3; otherwise trailing zeros are stripped
     * first, so 2.00 is whole but 2.50 is not.
     */
    private boolean isInteger(BigDecimal decimal) {
        // zero counts as an integer whatever its scale
        return decimal.signum() == 0 || decimal.scale() <= 0 || decimal.stripTrailingZeros().scale() <= 0;
    }

    /**
     * Skips only newline tokens; spaces and comments never reach here, because nextParserNode
     * drops them.
     */
    private void readWhitespace() throws IOException {
        while(true) {
            LexerNode node = peek();
            if(node == null || node.getType() != LexNodeType.NEW_LINE) {
                break;
            }
            nextNode();
        }
    }

    /**
     * Builds messages such as "expected one of: ':', '{'", quoting spelled tokens and naming the
     * others in lowercase; at end of input, the error is placed at the last consumed token.
     */
    private void throwIncorrectType(LexerNode node, LexNodeType... types) {
        String typeNames = Arrays.stream(types).map(t -> {
            String rep = t.getRepresentation();
            return rep != null ? "'" + rep + "'" : t.name().toLowerCase();
        }).collect(Collectors.joining(", "));
        String prefix = types.length == 1 ? "expected " : "expected one of: ";
        if(node == null) {
            throw new ParseException(new SourceContent(getLastRead()),"Unexpected end of file - " + prefix + typeNames);
        }
        throw makeException(node, "Unexpected token - " + prefix + typeNames);
    }

    /**
     * Returns normally only on a match; every other path throws through throwIncorrectType.
     */
    private void expectType(LexerNode node, LexNodeType... types) {
        if(node == null) {
            throwIncorrectType(node, types);
            return;
        }
        for(LexNodeType type : types) {
            if(type == node.getType()) {
                return;
            }
        }
        throwIncorrectType(node, types);
    }

    private LexerNode getLastRead() {
        if(consumedNodes.isEmpty()) {
            throw new IllegalStateException("No nodes read");
        }
        return consumedNodes.get(consumedNodes.size()-1);
    }

    private LexerNode nextExpectType(LexNodeType... types) throws IOException {
        LexerNode node = nextNode();
        expectType(node, types);
        return node;
    }

    private LexerNode nextExpectExists() throws IOException {
        LexerNode node = nextNode();
        if(node == null) {
            throwEndOfFileException();
        }
        return node;
    }

    private LexerNode peekExpectExists() throws IOException {
        LexerNode node = peek();
        if(node == null) {
            throwEndOfFileException();
        }
        return node;
    }

    /**
     * With nothing consumed there is no token to point at, so an empty span at 0,0 is used.
     */
    private void throwEndOfFileException() {
        if(consumedNodes.isEmpty()) {
            SourcePosition start = new SourcePosition(0, 0);
            throw new ParseException(new SourceContent("", start, start), "Unexpected end of file");
        }
        throw makeException(getLastRead(), "Unexpected end of file");
    }

    /**
     * Caches the next token so that repeated peeks return the same one; at end of input the cached
     * value is null until nextNode pops it.
     */
    private LexerNode peek() throws IOException {
        if(!stack.isEmpty()) {
            return stack.peek();
        }
        LexerNode result = nextParserNode();
        stack.push(result);
        return result;
    }

    private LexerNode nextNode() throws IOException {
        LexerNode result;
        if(!stack.isEmpty()) {
            result = stack.pop();
        }
        else {
            result = nextParserNode();
        }
        if(result != null) {
            consumedNodes.add(result);
        }
        return result;
    }

    private ParseException makeException(LexerNode node, String message) {
        return makeException(node, node, message);
    }

    private ParseException makeException(LexerNode start, LexerNode end, String message) {
        return new ParseException(getSourceContent(start, end), message);
    }

    /**
     * Concatenates the text of every logged token from start through end, including skipped
     * whitespace and comments, so the result matches the source between them. If either token is
     * missing from the log or end comes before start, IllegalStateException is thrown.
     */
    private SourceContent getSourceContent(LexerNode start, LexerNode end) {
        if(start == end) {
            return getSourceContent(start);
        }
        StringBuilder contentBuilder = new StringBuilder();
        boolean foundStart = false;
        boolean foundEnd = false;
        for(LexerNode node : allReadNodes) {
            if(node == start) {
                foundStart = true;
            }
            if(foundStart) {
                contentBuilder.append(node.getTextForm());
            }
            if(node == end) {
                foundEnd = true;
                break;
            }
        }
        if(!foundStart || !foundEnd) {
            throw new IllegalStateException("Node mismatch - can't find start and end node");
        }
        return new SourceContent(contentBuilder.toString(), start.getPosition(), end.getEndPosition());
    }

    private SourceContent getSourceContent(LexerNode node) {
        return new SourceContent(node.getTextForm(), node.getPosition(), node.getEndPosition());
    }

    /**
     * Tokens without a type are reported as unexpected characters; every fetched token, and the
     * null that ends input, is logged before whitespace and comments are skipped.
     */
    private LexerNode nextParserNode() throws IOException {
        LexerNode result;
        while(true) {
            result = lexer.yylex();
            if(result != null && result.getType() == null) {
                throw makeException(result, "Unexpected character");
            }
            allReadNodes.add(result);
            if(result == null ||
                    (result.getType() != WHITESPACE
                            && result.getType() != SINGLE_LINE_COMMENT
                            && result.getType() != MULTI_LINE_COMMENT)) {
                break;
            }
        }
        return result;
    }
}
