package com.dorvivo.config;

import com.dorvivo.config.node.ConfigurationNode;
import com.dorvivo.config.parser.standard.SourceContent;

import org.jetbrains.annotations.Nullable;

/**
 * A node that could not be converted or validated. When the node has a source, the message names
 * the line and column where it starts, counted from 1.
 */
public class ConfigLoadException extends RuntimeException {
    public ConfigLoadException(@Nullable ConfigurationNode node, String message) {
        this(node, message, null);
    }

    public ConfigLoadException(@Nullable ConfigurationNode node, String message, @Nullable Throwable cause) {
        super(message + describePosition(node), cause);
    }

    public ConfigLoadException(@Nullable ConfigurationNode node, Throwable cause) {
        this(node, String.valueOf(cause), cause);
    }

    private static String describePosition(@Nullable ConfigurationNode node) {
        SourceContent source = node == null ? null : node.getOriginalSource();
        if (source == null) {
            return "";
        }
        return " at line " + (source.getFrom().getLine() + 1) + ", column " + (source.getFrom().getColumn() + 1);
    }
}
