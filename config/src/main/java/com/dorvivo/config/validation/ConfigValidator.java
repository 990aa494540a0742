package com.dorvivo.config.validation;

import com.dorvivo.config.ConfigLoadException;
import com.dorvivo.config.node.ConfigurationNode;

import java.util.List;

/**
 * This is an interface that tests whether a value is valid or not.
 * An exception should be thrown when the value is invalid.
 *
 * @param <T> The type of the value
 */
@FunctionalInterface
public interface ConfigValidator<T> {
    void validate(T value, ConfigurationNode node) throws ConfigLoadException;

    /**
     * Runs this validator first, then extra. The first exception stops the chain, so later checks
     * never run.
     */
    default ConfigValidator<T> addExtra(ConfigValidator<T> extra) {
        return (value, node) -> {
            validate(value, node);
            extra.validate(value, node);
        };
    }

    /**
     * Same order for a list: this validator, then the extras in list order. An empty list adds no
     * checks.
     */
    default ConfigValidator<T> addExtra(List<ConfigValidator<T>> extras) {
        return (value, node) -> {
            validate(value, node);
            for (ConfigValidator<T> validator : extras) {
                validator.validate(value, node);
            }
        };
    }
}
