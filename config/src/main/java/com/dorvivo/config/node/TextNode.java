package com.dorvivo.config.node;

import org.jetbrains.annotations.NotNull;

/**
 * A string value; object entries are keyed by these.
 */
public interface TextNode extends ConfigurationNode {
    @NotNull
    String getValue();
}
