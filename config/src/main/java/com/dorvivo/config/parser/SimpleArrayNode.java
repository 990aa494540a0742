/*
 * Array node whose child list can be replaced after construction. This breaks the cycle where each
 * child needs this node as its parent before the list exists.
 */
package com.dorvivo.config.parser;

import com.dorvivo.config.node.ArrayNode;
import com.dorvivo.config.node.ConfigurationNode;
import com.dorvivo.config.node.NodePath;
import com.dorvivo.config.parser.standard.SourceContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Array node. Parsers create it empty and set the children once they are mapped, since each child
 * names this node as its parent.
 */
public final class SimpleArrayNode extends BaseNode implements ArrayNode {
    /**
     * Not final, so setChildren can replace it. unmodifiableList is a read-only view, not a copy,
     * so later changes to the caller's list show through.
     */
    private @NotNull List<@NotNull ConfigurationNode> children;

    public SimpleArrayNode(@NotNull List<@NotNull ConfigurationNode> children, @NotNull NodePath path, @Nullable ConfigurationNode parent, @Nullable SourceContent originalSource) {
        super(path, parent, originalSource);
        this.children = Collections.unmodifiableList(children);
    }

    /**
     * Replaces the whole child list. Callers set it once the children exist; a second call
     * replaces them again.
     */
    public void setChildren(@NotNull List<@NotNull ConfigurationNode> children) {
        this.children = Collections.unmodifiableList(children);
    }

    @Override
    public int size() {
        return children.size();
    }

    @Override
    public @NotNull ConfigurationNode get(int index) {
        // An index outside 0 to size() - 1 throws IndexOutOfBoundsException from the backing list.
        return children.get(index);
    }

    @Override
    public @NotNull List<Object> flatten() {
        // Flattens recursively into a new mutable list on each call, e.g. children 1 and "a" give
        // [1, "a"], with the number as a BigDecimal.
        List<Object> result = new ArrayList<>(children.size());
        children.forEach(child -> result.add(child.flatten()));
        return result;
    }
}
