package com.dorvivo.config.conversion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a {@link SimpleOptions} class that OptionsLoader fills from its key.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigValue {

    /**
     * Whether loading fails when the key is absent; otherwise the field keeps its initial value.
     */
    boolean required() default false;
}
