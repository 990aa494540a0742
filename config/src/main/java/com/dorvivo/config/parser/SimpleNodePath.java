/*
 * Immutable path built either from a complete entry list or by extending a parent path by one
 * step.
 */
package com.dorvivo.config.parser;

import com.dorvivo.config.node.NodePath;
import com.dorvivo.config.node.PathEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An unmodifiable list of path entries.
 */
public final class SimpleNodePath implements NodePath {
    private final @NotNull List<PathEntry> entries;

    public SimpleNodePath(@NotNull List<PathEntry> entries) {
        // Wraps the given list without copying it, so the caller must not change that list
        // afterwards.
        this.entries = Collections.unmodifiableList(entries);
    }

    /**
     * The parent's path with one more entry.
     */
    public SimpleNodePath(@NotNull NodePath parentPath, @NotNull PathEntry entry) {
        // Copies the parent's entries so the parent path stays unchanged. For example, parent [a,
        // 0] plus key b gives [a, 0, b], at a cost linear in depth.
        List<PathEntry> list = new ArrayList<>(parentPath.getEntries());
        list.add(entry);
        this.entries = Collections.unmodifiableList(list);
    }

    @Override
    public @NotNull List<PathEntry> getEntries() {
        return entries;
    }

    @Override
    public @Nullable PathEntry last() {
        // The root's empty path yields null.
        return entries.isEmpty() ? null : entries.get(entries.size() - 1);
    }
}
