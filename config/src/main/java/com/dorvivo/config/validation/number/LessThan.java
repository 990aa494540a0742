package com.dorvivo.config.validation.number;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>Annotation with which to decorate a number value to force it to be less than the specified value.</p>
 */
@Target({
	// The bound is exclusive, so a value equal to it is outside the range, unlike AtMost.
	ElementType.FIELD,
	ElementType.PARAMETER
})
@Retention(RetentionPolicy.RUNTIME)
public @interface LessThan {
	
	/**
	 * @return The exclusive upper bound for the decorated value.
	 */
	public double value();
	
}
