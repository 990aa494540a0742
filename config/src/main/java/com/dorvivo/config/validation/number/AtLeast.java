package com.dorvivo.config.validation.number;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>Annotation with which to decorate a number value to force it to be at least the specified value.</p>
 */
@Target({
	// Allowed only on fields and parameters, and kept at runtime so the minimum can be read
	// reflectively.
	ElementType.FIELD,
	ElementType.PARAMETER
})
@Retention(RetentionPolicy.RUNTIME)
public @interface AtLeast {
	
	/**
	 * @return The minimum required value for the decorated value.
	 */
	public double value();
	
}
