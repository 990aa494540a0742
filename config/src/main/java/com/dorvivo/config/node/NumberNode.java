package com.dorvivo.config.node;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

/**
 * A number value, kept as BigDecimal so no precision is lost before conversion.
 */
public interface NumberNode extends ConfigurationNode {
    @NotNull
    BigDecimal getValue();
}
