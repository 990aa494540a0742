package com.dorvivo.config.node;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node holding entries keyed by text nodes, in source order.
 */
public interface ObjectNode extends ConfigurationNode {

    int size();

    boolean isEmpty();

    boolean containsKey(@NotNull String key);

    /**
     * Throws NoSuchElementException when the key is absent.
     */
    @NotNull
    ConfigurationNode get(@NotNull String key);

    /**
     * The key node of an entry; throws NoSuchElementException when the key is absent.
     */
    @NotNull
    TextNode getKey(@NotNull String key);

    @Nullable
    ConfigurationNode getOrNull(@NotNull String key);

    @NotNull
    Set<@NotNull TextNode> keySet();

    @NotNull
    Collection<@NotNull ConfigurationNode> values();

    @NotNull
    Set<Map.Entry<@NotNull TextNode, @NotNull ConfigurationNode>> entrySet();

    @Override
    @NotNull
    Map<String, Object> flatten();

    /**
     * Calls the action with each key node and value node, in entry order.
     */
    default void forEach(@NotNull BiConsumer<? super TextNode, ? super ConfigurationNode> action) {
        for (Map.Entry<TextNode, ConfigurationNode> entry : entrySet()) {
            action.accept(entry.getKey(), entry.getValue());
        }
    }
}
