package com.dorvivo.config.conversion;

/**
 * Marks that this object can be loaded from a configuration node.
 * Classes implementing this interface should have a no-arg constructor and fields annotated with {@link ConfigValue}
 */
public interface SimpleOptions extends ValidateFields {
}
