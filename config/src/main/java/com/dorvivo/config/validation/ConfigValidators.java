/*
 * Factories for common ConfigValidator lambdas: numeric bounds checked with compareTo, and
 * emptiness checks on collections, maps and strings, each throwing ConfigLoadException tied to the
 * node being checked.
 */
package com.dorvivo.config.validation;

import com.dorvivo.config.ConfigLoadException;

import java.util.Collection;
import java.util.Map;

/**
 * This class holds a bunch of default validators
 */
public class ConfigValidators {
    
    /**
     * Inclusive lower bound: atLeast(5) accepts 5 and rejects 4.
     */
    public static <T extends Number & Comparable<T>> ConfigValidator<T> atLeast(T num) {
        return (value, node) -> {
            if (value.compareTo(num) < 0) {
                throw new ConfigLoadException(node, "Must be at least " + num);
            }
        };
    }

    /**
     * Strict lower bound: moreThan(5) rejects 5 itself.
     */
    public static <T extends Number & Comparable<T>> ConfigValidator<T> moreThan(T num) {
        return (value, node) -> {
            if (value.compareTo(num) <= 0) {
                throw new ConfigLoadException(node, "Must be > " + num);
            }
        };
    }

    /**
     * Inclusive upper bound: atMost(10) accepts 10 and rejects 11.
     */
    public static <T extends Number & Comparable<T>> ConfigValidator<T> atMost(T num) {
        return (value, node) -> {
            if (value.compareTo(num) > 0) {
                throw new ConfigLoadException(node, "Must not be more than " + num);
            }
        };
    }

    /**
     * Strict upper bound: lessThan(10) rejects 10.
     */
    public static <T extends Number & Comparable<T>> ConfigValidator<T> lessThan(T num) {
        return (value, node) -> {
            if (value.compareTo(num) >= 0) {
                throw new ConfigLoadException(node, "Must be < " + num);
            }
        };
    }

    /**
     * Both ends are inclusive: between(1, 10) passes 1 and 10 and fails 0 and 11.
     */
    public static <T extends Number & Comparable<T>> ConfigValidator<T> between(T min, T max) {
        return (value, node) -> {
            if (value.compareTo(min) < 0 || value.compareTo(max) > 0) {
                throw new ConfigLoadException(node, "Must be between " + min + " and " + max);
            }
        };
    }

    /**
     * Null counts as empty, so a missing collection fails the same way as an empty one.
     */
    public static <T> ConfigValidator<Collection<T>> notEmpty() {
        return (value, node) -> {
            if (value == null || value.isEmpty()) {
                throw new ConfigLoadException(node, "Must specify a list containing at least one value");
            }
        };
    }

    public static <K, V> ConfigValidator<Map<K, V>> mapNotEmptyOrNull() {
        return (value, node) -> {
            if (value == null || value.isEmpty()) {
                throw new ConfigLoadException(node, "Must specify a list containing at least one value");
            }
        };
    }

    /**
     * trim removes spaces and control characters from both ends, so a value of only spaces or tabs
     * fails like an empty one.
     */
    public static ConfigValidator<String> notBlank() {
        return (value, node) -> {
            if (value == null || value.trim().isEmpty()) {
                throw new ConfigLoadException(node, "Can't specify an empty string");
            }
        };
    }
    
}
