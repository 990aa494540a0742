/*
 * Turns a node into a short phrase naming its kind, so conversion errors can say what was found
 * instead of what was expected.
 */
package com.dorvivo.config;

import com.dorvivo.config.node.ArrayNode;
import com.dorvivo.config.node.BooleanNode;
import com.dorvivo.config.node.ConfigurationNode;
import com.dorvivo.config.node.NumberNode;
import com.dorvivo.config.node.ObjectNode;
import com.dorvivo.config.node.TextNode;

import org.jetbrains.annotations.NotNull;

public final class ConfigurationNodeUtils {
    private ConfigurationNodeUtils() {
        // Do nothing
    }

    /**
     * The node's kind in words, such as "an object" or "a number", for "Expected ..., got ..."
     * messages.
     */
    @NotNull
    public static String getDescription(@NotNull ConfigurationNode node) {
        // The checks run in this order, so a node that implements more than one of these
        // interfaces is described by the first match.
        if (node instanceof ObjectNode) {
            return "an object";
        } else if (node instanceof ArrayNode) {
            return "an array";
        } else if (node instanceof TextNode) {
            return "a text value";
        } else if (node instanceof NumberNode) {
            return "a number";
        } else if (node instanceof BooleanNode) {
            return "a boolean";
        }
        // Any other node class falls back to its simple class name, so a class CustomNode gives "a
        // CustomNode", whatever article would fit.
        return "a " + node.getClass().getSimpleName();
    }
}
