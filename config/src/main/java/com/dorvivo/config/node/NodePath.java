package com.dorvivo.config.node;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The steps from the root to a node, one entry per key or index.
 */
public interface NodePath {

    @NotNull
    List<PathEntry> getEntries();

    /**
     * The last step, or null for the root's empty path.
     */
    @Nullable
    PathEntry last();
}
