package com.dorvivo.config;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

/**
 * Captures a full generic type: {@code new ComplexType<List<String>>() {}} gives List&lt;String&gt;
 * through getType(), type arguments included.
 */
public abstract class ComplexType<T> {
    private final @NotNull Type type;

    protected ComplexType() {
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType parameterized)) {
            throw new IllegalStateException("ComplexType must be created with a type argument");
        }
        this.type = parameterized.getActualTypeArguments()[0];
    }

    @NotNull
    public Type getType() {
        return type;
    }
}
