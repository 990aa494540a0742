/*
 * Piece of source text with its start and end positions; parsed elements carry one so that parse
 * errors and the resulting nodes can point back to where a value was written.
 */
package com.dorvivo.config.parser.standard;

import org.jetbrains.annotations.NotNull;

public final class SourceContent {
    @NotNull private final String content;
    @NotNull private final SourcePosition from;
    @NotNull private final SourcePosition to;

    public SourceContent(@NotNull String content, @NotNull SourcePosition from, @NotNull SourcePosition to) {
        this.content = content;
        this.from = from;
        this.to = to;
    }

    /**
     * Takes the text form and start and end positions of a lexer node.
     */
    SourceContent(LexerNode node) {
        this(node.getTextForm(), node.getPosition(), node.getEndPosition());
    }

    @NotNull
    public String getContent() {
        return this.content;
    }

    @NotNull
    public SourcePosition getFrom() {
        return this.from;
    }

    @NotNull
    public SourcePosition getTo() {
        return this.to;
    }
}
