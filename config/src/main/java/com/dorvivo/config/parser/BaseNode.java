/*
 * Base for the node implementations. It stores the three shared properties once at construction,
 * so subclasses add only their content. All three fields are final, so a node's place in the tree
 * cannot change after creation.
 */
package com.dorvivo.config.parser;

import com.dorvivo.config.node.ConfigurationNode;
import com.dorvivo.config.node.NodePath;
import com.dorvivo.config.parser.standard.SourceContent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds what every node has: its path, its parent and the source it was read from.
 */
public abstract class BaseNode implements ConfigurationNode {
    private final @NotNull NodePath path;
    /**
     * Null marks the root, matching the getParent contract.
     */
    private final @Nullable ConfigurationNode parent;
    /**
     * Null for nodes built without source text; ConfigLoadException then leaves the position out
     * of its message.
     */
    private final @Nullable SourceContent originalSource;

    protected BaseNode(@NotNull NodePath path, @Nullable ConfigurationNode parent, @Nullable SourceContent originalSource) {
        this.path = path;
        this.parent = parent;
        this.originalSource = originalSource;
    }

    @Override
    public @NotNull NodePath getPath() {
        return path;
    }

    @Override
    public @Nullable ConfigurationNode getParent() {
        return parent;
    }

    @Override
    public @Nullable SourceContent getOriginalSource() {
        return originalSource;
    }
}
