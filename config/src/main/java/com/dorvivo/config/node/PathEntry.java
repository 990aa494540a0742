package com.dorvivo.config.node;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One step of a node path: an index into an array or a key of an object.
 */
public interface PathEntry {

    /**
     * The array or object this step goes through.
     */
    @NotNull
    ConfigurationNode getNode();

    boolean isIndex();

    boolean isKey();

    int getIndex();

    @Nullable
    TextNode getKey();
}
