package com.dorvivo.config.parser;

import com.dorvivo.config.parser.standard.SourceContent;

import org.jetbrains.annotations.NotNull;

/**
 * A syntax or reference error. The message names the line and column where the offending text
 * starts, counted from 1.
 */
public class ParseException extends RuntimeException {
    private final @NotNull SourceContent source;

    public ParseException(@NotNull SourceContent source, @NotNull String error) {
        super(error + " at line " + (source.getFrom().getLine() + 1) + ", column " + (source.getFrom().getColumn() + 1));
        this.source = source;
    }

    @NotNull
    public SourceContent getSource() {
        return source;
    }
}
