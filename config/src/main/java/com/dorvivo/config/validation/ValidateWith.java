package com.dorvivo.config.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Represents an annotation that will use the validation function given
 */
@Target({
        ElementType.FIELD,
        ElementType.PARAMETER
})
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidateWith {

    // The class must declare a no-argument constructor, which may be non-public.
    Class<? extends AnnotationValidator<?, ?>> value();

}
