package com.dorvivo.config.validation.number;

import com.dorvivo.config.conversion.ConverterContext;
import com.dorvivo.config.node.ConfigurationNode;
import com.dorvivo.config.validation.AnnotationValidator;
import com.dorvivo.config.validation.ConfigValidator;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * <p>An annotation validator implementation which validates number values, as doubles, with a validator obtained from
 * the annotation.</p>
 *
 * @param <T> The type of the annotation this validator works with.
 */
public final class NumberAnnotationValidator<T extends Annotation> implements AnnotationValidator<T, Number> {
	
	/**
	 * A function which can retrieve the appropriate validator based on the input annotation.
	 */
	@NotNull private final Function<T, ConfigValidator<Double>> getValidator;
	
	/**
	 * <p>Creates a new instance.</p>
	 *
	 * @param getValidator The {@link #getValidator} function to use.
	 */
	public NumberAnnotationValidator(@NotNull Function<T, ConfigValidator<Double>> getValidator) {
		this.getValidator = getValidator;
	}
	
	/**
	 * <p>Creates a new instance.</p>
	 *
	 * @param getValue A function which can determine the double value from the annotation.
	 * @param getValidator A function which can convert double values into a validator.
	 */
	public NumberAnnotationValidator(@NotNull Function<T, Double> getValue, @NotNull Function<Double, ConfigValidator<Double>> getValidator) {
		// The annotation value is read and a new validator built on every validate call; nothing
		// is cached.
		this.getValidator = annotation -> getValidator.apply(getValue.apply(annotation));
	}
	
	/**
	 * Every number is widened to double first, so one annotation covers int, long, float and
	 * double values.
	 */
	@Override
	public void validate(Number convertedValue, T annotation, ConfigurationNode node, Type valueType, ConverterContext context) {
		// Longs beyond 2^53 round here: 9007199254740993L becomes 9007199254740992.0, so bounds at
		// that size compare inexactly.
		final double value = convertedValue.doubleValue();
		this.getValidator.apply(annotation)
			.validate(value, node);
	}
	
}
