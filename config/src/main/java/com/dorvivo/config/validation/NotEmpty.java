package com.dorvivo.config.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This value requires that the value (List, Set, Map, etc.) to have at least one
 * element
 */
@Target({
        // Kept at runtime so reflection can read it on fields and parameters.
        ElementType.FIELD,
        ElementType.PARAMETER
})
@Retention(RetentionPolicy.RUNTIME)
public @interface NotEmpty {}
