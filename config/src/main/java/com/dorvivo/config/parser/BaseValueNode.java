package com.dorvivo.config.parser;

import com.dorvivo.config.node.ConfigurationNode;
import com.dorvivo.config.node.NodePath;
import com.dorvivo.config.parser.standard.SourceContent;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node wrapping one value. Value nodes of the same kind are equal when their values are, so a
 * repeated key replaces the earlier entry of a map keyed by text nodes.
 */
public abstract class BaseValueNode<T> extends BaseNode {
    private final @NotNull T value;

    protected BaseValueNode(@NotNull T value, @NotNull NodePath path, @Nullable ConfigurationNode parent, @Nullable SourceContent originalSource) {
        super(path, parent, originalSource);
        this.value = value;
    }

    public @NotNull T getValue() {
        return value;
    }

    @Override
    public Object flatten() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && value.equals(((BaseValueNode<?>) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), value);
    }
}
