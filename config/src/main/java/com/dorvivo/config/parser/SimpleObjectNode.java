/*
 * Keeps an object's entries as an unmodifiable view over a map from key text nodes to child nodes,
 * plus two maps indexed by each key's plain text for lookups by string. The constructor and
 * setNodes both wrap the given map and then rebuild the string maps. Iteration, size and flatten
 * read the wrapped map, while containsKey, get, getKey and getOrNull read the rebuilt maps.
 */
package com.dorvivo.config.parser;

import com.dorvivo.config.node.ConfigurationNode;
import com.dorvivo.config.node.NodePath;
import com.dorvivo.config.node.ObjectNode;
import com.dorvivo.config.node.TextNode;
import com.dorvivo.config.parser.standard.SourceContent;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SimpleObjectNode extends BaseNode implements ObjectNode {

    /**
     * Not final because setNodes swaps it; the caller's map is wrapped as a view, not copied.
     */
    private @NotNull Map<@NotNull TextNode, @NotNull ConfigurationNode> nodeMap;

    /**
     * Maps key text to child node in the wrapped map's order; if two keys share the same text, the
     * later entry wins here while the wrapped map keeps both.
     */
    private final @NotNull Map<@NotNull String, @NotNull ConfigurationNode> stringMap = new LinkedHashMap<>();
    private final @NotNull Map<@NotNull String, @NotNull TextNode> keyMap = new LinkedHashMap<>();

    public SimpleObjectNode(@NotNull Map<@NotNull TextNode, @NotNull ConfigurationNode> nodeMap, @NotNull NodePath path, @Nullable ConfigurationNode parent, @Nullable SourceContent originalSource) {
        super(path, parent, originalSource);
        this.nodeMap = Collections.unmodifiableMap(nodeMap);

        // The string maps are filled only here and in setNodes, so they reflect the entries
        // present at the time of those calls.
        createStringMap();
    }

    public void setNodes(@NotNull Map<TextNode, ConfigurationNode> map) {
        this.nodeMap = Collections.unmodifiableMap(map);
        createStringMap();
    }

    @Override
    public int size() {
        return nodeMap.size();
    }

    @Override
    public boolean isEmpty() {
        return nodeMap.isEmpty();
    }

    @Override
    public boolean containsKey(@NotNull String key) {
        return stringMap.containsKey(key);
    }

    @Override
    public @NotNull ConfigurationNode get(@NotNull String key) {
        // A missing key raises NoSuchElementException with the key as its message; getOrNull is
        // the variant that returns null instead.
        ConfigurationNode node = stringMap.get(key);
        if(node == null) {
            throw new NoSuchElementException(key);
        }
        return node;
    }

    @Override
    public @NotNull TextNode getKey(@NotNull String key) {
        TextNode node = keyMap.get(key);
        if(node == null) {
            throw new NoSuchElementException(key);
        }
        return node;
    }

    @Override
    public @Nullable ConfigurationNode getOrNull(@NotNull String key) {
        return stringMap.get(key);
    }


    @Override
    public @NotNull Set<@NotNull TextNode> keySet() {
        return nodeMap.keySet();
    }

    @Override
    public @NotNull Collection<@NotNull ConfigurationNode> values() {
        return nodeMap.values();
    }

    @Override
    public @NotNull Set<Map.Entry<@NotNull TextNode, @NotNull ConfigurationNode>> entrySet() {
        return nodeMap.entrySet();
    }

    @Override
    public @NotNull Map<String, Object> flatten() {
        // The result is ordered like the wrapped map, and each child is flattened in turn, so
        // nested objects become nested maps keyed by key text.
        Map<String, Object> result = new LinkedHashMap<>(nodeMap.size());
        nodeMap.forEach((key, value) -> {
            result.put(key.getValue(), value.flatten());
        });
        return result;
    }

    private void createStringMap() {
        // Cleared first so that keys dropped by setNodes do not linger.
        stringMap.clear();
        keyMap.clear();
        nodeMap.forEach((key, value) -> {
            stringMap.put(key.getValue(), value);
            keyMap.put(key.getValue(), key);
        });
    }
}
