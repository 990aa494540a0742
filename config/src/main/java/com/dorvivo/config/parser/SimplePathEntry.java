/*
 * Records one step of a node path: the node reached plus either a list index or an object key, as
 * chosen by the public constructor used.
 */
package com.dorvivo.config.parser;

import com.dorvivo.config.node.ConfigurationNode;
import com.dorvivo.config.node.PathEntry;
import com.dorvivo.config.node.TextNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SimplePathEntry implements PathEntry {
    private final ConfigurationNode node;
    private final int index;
    private final TextNode key;

    /**
     * The key constructor stores -1 as the index, so isIndex is false for key steps; the index
     * constructor stores a null key, so isKey is false for index steps.
     */
    private SimplePathEntry(ConfigurationNode node, int index, TextNode key) {
        this.node = node;
        this.index = index;
        this.key = key;
    }

    public SimplePathEntry(ConfigurationNode node, int index) {
        this(node, index, null);
    }

    public SimplePathEntry(ConfigurationNode node, TextNode key) {
        this(node, -1, key);
    }

    @Override
    public @NotNull ConfigurationNode getNode() {
        return node;
    }

    @Override
    public boolean isIndex() {
        return index >= 0;
    }

    @Override
    public boolean isKey() {
        return key != null;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public @Nullable TextNode getKey() {
        return key;
    }

}
