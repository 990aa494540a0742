/*
 * A node holding a single true or false value.
 */
package com.dorvivo.config.node;

import org.jetbrains.annotations.NotNull;

public interface BooleanNode extends ConfigurationNode {
    @NotNull
    Boolean getValue();
}
