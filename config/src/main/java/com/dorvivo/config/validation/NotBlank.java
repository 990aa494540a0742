package com.dorvivo.config.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This value requires that this String (must be a String) value is not blank
 */
@Target({
        // Runtime retention lets reflection find this on fields and parameters.
        ElementType.FIELD,
        ElementType.PARAMETER
})
@Retention(RetentionPolicy.RUNTIME)
public @interface NotBlank {}
