/*
 * Carries one token: its kind, exact source text, parsed value if any, and start position; the
 * parser rebuilds source spans from these text forms and positions.
 */
package com.dorvivo.config.parser.standard;

final class LexerNode {
    private final LexNodeType type;
    private final String textForm;
    private final Object value;
    private final int line;
    private final int column;

    public LexerNode(LexNodeType type, String textForm, Object value, int line, int column) {
        this.type = type;
        this.textForm = textForm;
        this.value = value;
        this.line = line;
        this.column = column;
    }

    public SourcePosition getPosition() {
        return new SourcePosition(line, column);
    }

    public SourcePosition getEndPosition() {
        if(type == LexNodeType.NEW_LINE) {
            return new SourcePosition(line + 1, 0);
        }
        String[] lines = textForm.split("\\R");
        if(lines.length == 1) {
            return new SourcePosition(line, column + textForm.length());
        }
        return new SourcePosition(line + lines.length - 1, lines[lines.length-1].length());
    }

    public LexNodeType getType() {
        return type;
    }

    public String getTextForm() {
        return textForm;
    }

    public Object getValue() {
        return value;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    @Override
    public String toString() {
        return "LexerNode{" +
                "type=" + type +
                ", line=" + line +
                ", column=" + column +
                ", value=" + value +
                '}';
    }
}
