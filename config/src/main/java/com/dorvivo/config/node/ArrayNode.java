package com.dorvivo.config.node;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A node holding an ordered list of nodes.
 */
public interface ArrayNode extends ConfigurationNode {

    int size();

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to size() - 1.
     */
    @NotNull
    ConfigurationNode get(int index);

    @Override
    @NotNull
    List<Object> flatten();
}
