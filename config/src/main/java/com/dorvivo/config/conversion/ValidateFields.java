/*
 * Offers a hook, empty by default, for checking a loaded object against its node.
 */
package com.dorvivo.config.conversion;

import com.dorvivo.config.node.ObjectNode;

import org.jetbrains.annotations.NotNull;

public interface ValidateFields {

    default void validate(@NotNull ObjectNode node, @NotNull ConverterContext context) {}
}
