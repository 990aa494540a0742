package com.dorvivo.config.node;

import com.dorvivo.config.parser.standard.SourceContent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of a parsed configuration tree: an object, an array or a single value.
 */
public interface ConfigurationNode {

    /**
     * The path from the root to this node; the root's path is empty.
     */
    @NotNull
    NodePath getPath();

    /**
     * The node holding this one, or null for the root.
     */
    @Nullable
    ConfigurationNode getParent();

    /**
     * The source text this node was read from, or null when it was not read from a source.
     */
    @Nullable
    SourceContent getOriginalSource();

    /**
     * This node as plain Java values: maps, lists, strings, booleans and numbers.
     */
    Object flatten();
}
