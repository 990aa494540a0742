/*
 * Maps Java types to TypeConverters, and annotation types to validators and value mappings, and is
 * passed as the context into every converter call. getConverter first looks for an explicitly
 * registered type, newest first, comparing types by structure. Failing that, it unwraps a
 * single-bound wildcard or a parameterized type and picks a converter from the class's kind. Keyed
 * reads from object nodes go through GetBuilderImpl. processValueWithDescriptor applies a field's
 * annotation mappings and then its validators. Registrations only append, so later ones shadow
 * earlier ones for the same type.
 */
package com.dorvivo.config.conversion;

import com.dorvivo.config.ConfigLoadException;
import com.dorvivo.config.ConfigurationNodeUtils;
import com.dorvivo.config.conversion.converters.ArrayConverter;
import com.dorvivo.config.conversion.converters.CollectionConverter;
import com.dorvivo.config.conversion.converters.ConstructorConverter;
import com.dorvivo.config.conversion.converters.EnumConverter;
import com.dorvivo.config.conversion.converters.MapConverter;
import com.dorvivo.config.conversion.converters.RecordConverter;
import com.dorvivo.config.node.ArrayNode;
import com.dorvivo.config.node.BooleanNode;
import com.dorvivo.config.node.ConfigurationNode;
import com.dorvivo.config.node.NumberNode;
import com.dorvivo.config.node.ObjectNode;
import com.dorvivo.config.node.TextNode;
import com.dorvivo.config.validation.AnnotationValidator;
import com.dorvivo.config.validation.ConfigValidators;
import com.dorvivo.config.validation.NotBlank;
import com.dorvivo.config.validation.NotEmpty;
import com.dorvivo.config.validation.NotEmptyValidator;
import com.dorvivo.config.validation.SimpleAnnotationValidator;
import com.dorvivo.config.validation.ValidateWith;
import com.dorvivo.config.validation.ValidateWithValidator;
import com.dorvivo.config.validation.number.AtLeast;
import com.dorvivo.config.validation.number.AtMost;
import com.dorvivo.config.validation.number.LessThan;
import com.dorvivo.config.validation.number.MoreThan;
import com.dorvivo.config.validation.number.NumberAnnotationValidator;

import java.lang.annotation.Annotation;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The ConverterContext callers create. It starts with converters for strings, booleans and numbers
 * and with the validators of the built-in validation annotations; enums, arrays, records,
 * collections, maps and other classes get a converter by their kind.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class ConfigurationNodeConverter implements ConverterContext {
    /**
     * Registered types with their converters. Types are compared by structure, since types built
     * elsewhere (such as by the Kotlin part) don't share equals and hashCode with the JDK's.
     */
    private final List<Map.Entry<Type, TypeConverter<?>>> converters = new ArrayList<>();
    // An annotation type may have several validators, and all of them run in the order they were
    // registered.
    private final Map<Class<? extends Annotation>, List<AnnotationValidator<?, ?>>> annotationValidators = new HashMap<>();
    // Value mappings for each annotation type. processValueWithDescriptor runs all of them before
    // any validator, so validators see the mapped value.
    private final Map<Class<? extends Annotation>, List<FieldAnnotationMapping<?>>> annotationMappings = new HashMap<>();

    public ConfigurationNodeConverter() {
        // Each converter reads through the context it is given rather than through this instance,
        // so it also works when called from another context.
        TypeConverter<String> stringConverter = (node, type, context) -> context.expectText(node).getValue();
        registerConverter(String.class, stringConverter);
        TypeConverter<Boolean> booleanConverter = (node, type, context) -> context.expectBoolean(node).getValue();
        // The primitive class and its wrapper each need an entry, because boolean.class and
        // Boolean.class are distinct Types and getConverter never maps one to the other.
        registerConverter(boolean.class, booleanConverter);
        registerConverter(Boolean.class, booleanConverter);
        // The exact conversions fail on fractions or out-of-range values: 300 requested as byte,
        // or 1.5 requested as int, ends as "Invalid value 300 for byte" and "Invalid value 1.5 for
        // int".
        registerNumberConverter(BigDecimal::byteValueExact, byte.class, Byte.class);
        registerNumberConverter(BigDecimal::shortValueExact, short.class, Short.class);
        registerNumberConverter(BigDecimal::intValueExact, int.class, Integer.class);
        registerNumberConverter(BigDecimal::longValueExact, long.class, Long.class);
        // float and double use the non-exact conversions, so 0.1 is rounded to the nearest float
        // and a value beyond the type's range becomes infinity instead of failing.
        registerNumberConverter(BigDecimal::floatValue, float.class, Float.class);
        registerNumberConverter(BigDecimal::doubleValue, double.class, Double.class);
        // toBigIntegerExact rejects any nonzero fraction such as 2.5 but accepts 2.0.
        registerNumberConverter(BigDecimal::toBigIntegerExact, BigInteger.class);
        // BigDecimal values are returned exactly as parsed, scale included.
        registerNumberConverter(Function.identity(), BigDecimal.class);

        registerAnnotationValidator(NotEmpty.class, new NotEmptyValidator());
        registerAnnotationValidator(NotBlank.class, new SimpleAnnotationValidator<>(ConfigValidators.notBlank()));
        registerAnnotationValidator(ValidateWith.class, new ValidateWithValidator<>());
        // Each number annotation gets a validator built from the annotation's value accessor and
        // the matching ConfigValidators factory for that bound.
        registerAnnotationValidator(AtLeast.class, new NumberAnnotationValidator<>(AtLeast::value, ConfigValidators::atLeast));
        registerAnnotationValidator(AtMost.class, new NumberAnnotationValidator<>(AtMost::value, ConfigValidators::atMost));
        registerAnnotationValidator(LessThan.class, new NumberAnnotationValidator<>(LessThan::value, ConfigValidators::lessThan));
        registerAnnotationValidator(MoreThan.class, new NumberAnnotationValidator<>(MoreThan::value, ConfigValidators::moreThan));
    }

    /**
     * The exact conversions reject a fraction or a value out of the type's range with an
     * ArithmeticException, which becomes a ConfigLoadException here.
     */
    private <T> void registerNumberConverter(Function<BigDecimal, T> conversion, Class<?>... types) {
        // One converter instance is built here and shared by every class passed in, such as
        // int.class and Integer.class.
        TypeConverter<T> converter = (node, type, context) -> {
            // expectNumber rejects non-number nodes with a ConfigLoadException before the
            // conversion runs.
            BigDecimal value = context.expectNumber(node).getValue();
            try {
                return conversion.apply(value);
            } catch (ArithmeticException e) {
                // The message uses the requested type's name, so the same failure reads "for int"
                // or "for java.lang.Integer" depending on the target.
                throw new ConfigLoadException(node, "Invalid value " + value + " for " + type.getTypeName(), e);
            }
        };
        for (Class<?> type : types) {
            registerConverter(type, converter);
        }
    }

    @Override
    public <T> @Nullable TypeConverter<T> getConverter(@NotNull Type targetType) {
        // Registered converters are checked first, so a custom registration wins over the
        // kind-based fallback, even for enums, records or collections.
        TypeConverter<?> registered = getRegisteredConverter(targetType);
        if (registered != null) {
            return (TypeConverter<T>) registered;
        }
        // The converter still receives the wildcard itself, which CollectionConverter and
        // EnumConverter unwrap.
        if (targetType instanceof WildcardType wildcard && wildcard.getUpperBounds().length == 1) {
            // Resolves through the bound: ? extends Number looks up Number, which is abstract and
            // unregistered, so the result is null.
            return getConverter(wildcard.getUpperBounds()[0]);
        }
        Type type = targetType;
        if (targetType instanceof ParameterizedType parameterized) {
            // A parameterized type is first matched in full and then by its raw class. A converter
            // registered for List.class therefore also serves List<String>, unless List<String>
            // itself was registered.
            registered = getRegisteredConverter(parameterized.getRawType());
            if (registered != null) {
                return (TypeConverter<T>) registered;
            }
            type = parameterized.getRawType();
        }
        // Reached only when targetType itself is a generic array such as T[], since a raw type
        // from a ParameterizedType is a Class.
        if (type instanceof GenericArrayType) {
            return new ArrayConverter<>();
        }
        // Type variables, and any other Type implementation, get no converter.
        if (!(type instanceof Class<?> clazz)) {
            return null;
        }
        // Each call builds a new converter and nothing is cached. Arrays are checked before the
        // abstract test because array classes report the abstract modifier.
        if (clazz.isEnum()) {
            return new EnumConverter();
        } else if (clazz.isArray()) {
            return new ArrayConverter<>();
        } else if (clazz.isRecord()) {
            return new RecordConverter();
        } else if (Collection.class.isAssignableFrom(clazz)) {
            return (TypeConverter<T>) new CollectionConverter<>();
        } else if (Map.class.isAssignableFrom(clazz)) {
            return (TypeConverter<T>) new MapConverter<>();
        } else if (!Modifier.isAbstract(clazz.getModifiers())) {
            // Interfaces and primitives count as abstract here.
            return new ConstructorConverter<>();
        }
        // Abstract classes and interfaces outside Collection and Map, with no registration, end
        // here. getConverterOrThrow turns the null into an exception.
        return null;
    }

    @Nullable
    private TypeConverter<?> getRegisteredConverter(Type type) {
        // Searched from the newest, so registering a type again replaces its converter.
        for (int i = converters.size() - 1; i >= 0; i--) {
            // A linear scan with a structural comparison per entry, so lookup cost grows with the
            // number of registrations.
            if (typeEquals(converters.get(i).getKey(), type)) {
                return converters.get(i).getValue();
            }
        }
        return null;
    }

    // Handles null, which getOwnerType returns for top-level types, as equal only to null. equals
    // is tried first; structural comparison follows for parameterized, wildcard and generic array
    // types. Any other pairing, such as a Class against a ParameterizedType, is unequal unless
    // equals said otherwise.
    private static boolean typeEquals(@Nullable Type a, @Nullable Type b) {
        if (a == null || b == null) {
            return a == b;
        } else if (a.equals(b)) {
            return true;
        }
        if (a instanceof ParameterizedType pa && b instanceof ParameterizedType pb) {
            // The owner is compared too, so Outer.Inner<X> and a same-named Inner<X> under another
            // owner differ. Two top-level Map<String, Integer> types match when both have
            // Map.class as raw type, null owners and equal arguments.
            return typeEquals(pa.getRawType(), pb.getRawType()) && typeEquals(pa.getOwnerType(), pb.getOwnerType())
                    && typesEqual(pa.getActualTypeArguments(), pb.getActualTypeArguments());
        } else if (a instanceof WildcardType wa && b instanceof WildcardType wb) {
            // Lower bounds matter: an unbounded ? has upper [Object] and lower [], while ? super
            // Integer has upper [Object] and lower [Integer], so the two differ.
            return typesEqual(wa.getUpperBounds(), wb.getUpperBounds()) && typesEqual(wa.getLowerBounds(), wb.getLowerBounds());
        } else if (a instanceof GenericArrayType ga && b instanceof GenericArrayType gb) {
            return typeEquals(ga.getGenericComponentType(), gb.getGenericComponentType());
        }
        return false;
    }

    // Compares arrays element by element in position order; a length mismatch is unequal without
    // any further checks.
    private static boolean typesEqual(Type[] a, Type[] b) {
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (!typeEquals(a[i], b[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public <T> @NotNull TypeConverter<T> getConverterOrThrow(@NotNull Type targetType) {
        TypeConverter<T> converter = getConverter(targetType);
        if (converter == null) {
            // Thrown as IllegalArgumentException with no node position, unlike the
            // ConfigLoadException raised for bad input.
            throw new IllegalArgumentException("No converter found for type " + targetType.getTypeName());
        }
        return converter;
    }

    @Override
    public <T> @NotNull T convert(@NotNull ConfigurationNode node, @NotNull Type targetType) {
        // The converter is looked up again on every call; nothing is remembered between calls.
        return convert(node, getConverterOrThrow(targetType), targetType);
    }

    @Override
    public <T> @NotNull T convert(@NotNull ConfigurationNode node, @NotNull TypeConverter<T> converter, @NotNull Type targetType) {
        // Passes this instance as the context, so nested conversions such as collection elements
        // use the same registry.
        return converter.convert(node, targetType, this);
    }

    @Override
    public <T> @NotNull GetBuilder<T> get(@NotNull ObjectNode node, @NotNull String key, @NotNull Type targetType) {
        // The converter is resolved here, before the builder exists, so an unconvertible type
        // fails even if the key is absent.
        return get(node, key, targetType, getConverterOrThrow(targetType));
    }

    @Override
    public <T> @NotNull GetBuilder<T> get(@NotNull ObjectNode node, @NotNull String key, @NotNull Type targetType, @NotNull TypeConverter<T> converter) {
        return new GetBuilderImpl<>(node, key, this, converter, targetType);
    }

    @Override
    public @NotNull String getPropertyName(FieldDescriptor field) {
        ConfigName name = field.getAnnotation(ConfigName.class);
        // With no ConfigName annotation, the field's declared name is the key.
        return name != null ? name.value() : field.getName();
    }

    @Override
    public <T> void registerConverter(@NotNull Class<T> type, @NotNull TypeConverter<T> converter) {
        // The cast to Type selects the general overload, so both overloads share one list.
        registerConverter((Type) type, converter);
    }

    @Override
    public <T> void registerConverter(@NotNull Type type, @NotNull TypeConverter<T> converter) {
        // Appends without removing anything; an earlier entry for the same type stays in the list
        // but is shadowed by the newer one.
        converters.add(Map.entry(type, converter));
    }

    @Override
    public @NotNull ArrayNode expectArray(@NotNull ConfigurationNode node) {
        return expect(node, ArrayNode.class, "an array");
    }

    @Override
    public @NotNull ObjectNode expectObject(@NotNull ConfigurationNode node) {
        return expect(node, ObjectNode.class, "an object");
    }

    @Override
    public @NotNull BooleanNode expectBoolean(@NotNull ConfigurationNode node) {
        return expect(node, BooleanNode.class, "a boolean");
    }

    @Override
    public @NotNull TextNode expectText(@NotNull ConfigurationNode node) {
        return expect(node, TextNode.class, "a text value");
    }

    @Override
    public @NotNull NumberNode expectNumber(@NotNull ConfigurationNode node) {
        return expect(node, NumberNode.class, "a number");
    }

    private static <N extends ConfigurationNode> N expect(ConfigurationNode node, Class<N> kind, String description) {
        if (!kind.isInstance(node)) {
            throw new ConfigLoadException(node, "Expected " + description + ", got " + ConfigurationNodeUtils.getDescription(node));
        }
        return kind.cast(node);
    }

    @Override
    public @NotNull ConfigurationNode expectExists(@NotNull ObjectNode node, @NotNull String key) {
        // The message is only built when the key is missing.
        return expectExists(node, key, () -> "Must specify a value for property '" + key + "'");
    }

    @Override
    public @NotNull ConfigurationNode expectExists(@NotNull ObjectNode node, @NotNull String key, @NotNull Supplier<String> message) {
        // A present key is returned whatever its node kind; only absence fails. The error points
        // at the parent object, since the missing child has no position.
        ConfigurationNode child = node.getOrNull(key);
        if (child == null) {
            throw new ConfigLoadException(node, message.get());
        }
        return child;
    }

    @Override
    public <T extends Annotation, S> void registerAnnotationValidator(@NotNull Class<T> annotationType, @NotNull AnnotationValidator<T, S> validator) {
        // Appends to the list, so registering the same validator twice makes it run twice.
        annotationValidators.computeIfAbsent(annotationType, key -> new ArrayList<>()).add(validator);
    }

    @Override
    public <T extends Annotation> @NotNull List<AnnotationValidator<T, ?>> getAnnotationValidators(@NotNull T annotation) {
        // Looked up by the annotation's exact annotationType. When there is none, the result is an
        // immutable empty list. The raw cast bridges the wildcard-typed stored lists.
        return (List) annotationValidators.getOrDefault(annotation.annotationType(), List.of());
    }

    @Override
    public <T extends Annotation> void registerAnnotationMapping(@NotNull Class<T> annotationClass, @NotNull FieldAnnotationMapping<T> mapping) {
        annotationMappings.computeIfAbsent(annotationClass, key -> new ArrayList<>()).add(mapping);
    }

    @Override
    public <T extends Annotation> @NotNull List<FieldAnnotationMapping<T>> getAnnotationMappings(@NotNull T annotation) {
        // Same lookup as for validators: an exact annotation type, with an immutable empty list
        // when nothing is registered.
        return (List) annotationMappings.getOrDefault(annotation.annotationType(), List.of());
    }

    /**
     * Rewrites the value through the mappings registered for the descriptor's annotations, then
     * runs their validators on the rewritten value, which is returned.
     */
    public static <T> T processValueWithDescriptor(@NotNull ConfigurationNode node, @NotNull ConverterContext context,
                                                   T value, @NotNull FieldDescriptor descriptor) {
        for (Annotation annotation : descriptor.getAnnotations()) {
            // Each mapping receives the previous mapping's output. Mappings chain in the order
            // getAnnotations returns the annotations, then in registration order.
            for (FieldAnnotationMapping<Annotation> mapping : context.getAnnotationMappings(annotation)) {
                value = mapping.mapValue(node, context, descriptor, value, annotation);
            }
        }
        // A second pass that runs only after every mapping. For example, if a mapping trims text,
        // a NotBlank validator on the same field checks the trimmed text.
        for (Annotation annotation : descriptor.getAnnotations()) {
            for (AnnotationValidator validator : context.getAnnotationValidators(annotation)) {
                // Validators get the descriptor's declared type, not the value's runtime class.
                validator.validate(value, annotation, node, descriptor.getType(), context);
            }
        }
        return value;
    }
}
