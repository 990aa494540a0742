/*
 * Lists the token kinds the parser switches on, each with an optional fixed spelling that the
 * parser uses as a key for value-less tokens and in expected-token error messages.
 */
package com.dorvivo.config.parser.standard;

import org.jetbrains.annotations.Nullable;

enum LexNodeType {
    NAME,
    TEXT,
    COLON(":"),
    LEFT_CURLY("{"),
    RIGHT_CURLY("}"),
    LEFT_SQUARE("["),
    RIGHT_SQUARE("]"),
    NUMBER,
    COMMA(","),
    NEW_LINE,
    TRUE("true"),
    FALSE("false"),
    REFERENCE("${...}"),
    PATH_SEPARATOR("."),
    WHITESPACE,
    SINGLE_LINE_COMMENT("//..."),
    MULTI_LINE_COMMENT("/*...*/"),
    SPREAD("...")

    ;

    private final @Nullable String representation;

    LexNodeType(@Nullable String representation) {
        this.representation = representation;
    }

    LexNodeType() {
        this(null);
    }

    @Nullable String getRepresentation() {
        return representation;
    }
}
