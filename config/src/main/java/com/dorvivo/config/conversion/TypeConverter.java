package com.dorvivo.config.conversion;

import com.dorvivo.config.node.ConfigurationNode;

import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

/**
 * One converter can be registered under several types; targetType tells convert which one is being
 * requested.
 */
public interface TypeConverter<T> {

    /**
     * Converts the provided node to the target type.  If an error occurs during conversion, this method should throw
     * an exception immediately.  This method may return null, however, it is generally recommended that if returning a
     * value, that it is not null.
     */
    T convert(@NotNull ConfigurationNode source, @NotNull Type targetType, @NotNull ConverterContext context);
}
