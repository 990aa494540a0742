package com.dorvivo.config.conversion;

import com.dorvivo.config.ComplexType;
import com.dorvivo.config.node.ArrayNode;
import com.dorvivo.config.node.BooleanNode;
import com.dorvivo.config.node.ConfigurationNode;
import com.dorvivo.config.node.NumberNode;
import com.dorvivo.config.node.ObjectNode;
import com.dorvivo.config.node.TextNode;
import com.dorvivo.config.validation.AnnotationValidator;
import com.dorvivo.config.validation.ConfigValidator;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Registry of type converters, annotation validators and field annotation mappings, plus helpers
 * for reading configuration nodes. Every ComplexType overload unwraps to getType() and delegates,
 * so implementations only supply the Type-based methods.
 */
public interface ConverterContext {
    /**
     * Gets the type converter associated with the specified type.
     * Returns null if no type converter is associated with that type.
     */
    @Nullable
    <T> TypeConverter<T> getConverter(@NotNull Type targetType);

    /**
     * Gets the type converter associated with the specified type.
     * Returns null if no type converter is associated with that type.
     */
    @Nullable
    default <T> TypeConverter<T> getConverter(@NotNull ComplexType<T> targetType) {
        // Delegates to the Type overload, so both lookups return the same converter for the same
        // underlying type.
        return getConverter(targetType.getType());
    }

    /**
     * Gets the type converter associated with the specified type.
     * Throws an exception if no type converter is associated with that type.
     */
    @NotNull
    <T> TypeConverter<T> getConverterOrThrow(@NotNull Type targetType);

    /**
     * Gets the type converter associated with the specified type.
     * Throws an exception if no type converter is associated with that type.
     */
    @NotNull
    default <T> TypeConverter<T> getConverterOrThrow(@NotNull ComplexType<T> targetType) {
        return getConverterOrThrow(targetType.getType());
    }

    /**
     * Converts the specified node to the target type.
     * Throws an exception if no type converter can be found.
     */
    @NotNull
    <T> T convert(@NotNull ConfigurationNode node, @NotNull Type targetType);

    /**
     * Converts the specified node to the target type.
     * Throws an exception if no type converter can be found.
     */
    @NotNull
    default <T> T convert(@NotNull ConfigurationNode node, @NotNull ComplexType<T> targetType) {
        return convert(node, targetType.getType());
    }

    /**
     * Converts the specified node to the target type using the given converter.
     */
    @NotNull
    <T> T convert(@NotNull ConfigurationNode node, @NotNull TypeConverter<T> converter, @NotNull Type targetType);

    /**
     * Converts the specified node to the target type using the given converter.
     */
    @NotNull
    default <T> T convert(@NotNull ConfigurationNode node, @NotNull TypeConverter<T> converter, @NotNull ComplexType<T> targetType) {
        return convert(node, converter, targetType.getType());
    }

    @NotNull
    default <T> GetBuilder<T> get(@NotNull ObjectNode node, @NotNull String key, @NotNull Class<T> targetType) {
        // The cast to Type is required: without it, overload resolution picks this same Class
        // overload and recurses until the stack overflows.
        return get(node, key, (Type) targetType);
    }

    @NotNull
    default <T> GetBuilder<T> get(@NotNull ObjectNode node, @NotNull String key, @NotNull ComplexType<T> targetType) {
        return get(node, key, targetType.getType());
    }

    @NotNull
    default <T> GetBuilder<T> get(
        @NotNull ObjectNode node, @NotNull String key, @NotNull Class<T> targetType, TypeConverter<T> converter
    ) {
        // As above, the cast steers the call to the abstract Type overload instead of back into
        // this method.
        return get(node, key, (Type) targetType, converter);
    }

    @NotNull
    default <T> GetBuilder<T> get(
        @NotNull ObjectNode node, @NotNull String key, @NotNull ComplexType<T> targetType, TypeConverter<T> converter
    ) {
        return get(node, key, targetType.getType(), converter);
    }

    @NotNull
    <T> GetBuilder<T> get(@NotNull ObjectNode node, @NotNull String key, @NotNull Type targetType);

    @NotNull
    <T> GetBuilder<T> get(@NotNull ObjectNode node, @NotNull String key, @NotNull Type targetType, @NotNull TypeConverter<T> converter);

    /**
     * Looks the value up under getPropertyName(field), which need not equal the field's own name.
     * Attaching the descriptor lets ConfigKey and annotation processing apply when the result is
     * read.
     */
    @NotNull
    default <T> GetBuilder<T> get(@NotNull ObjectNode node, @NotNull FieldDescriptor field) {
        return this.<T>get(node, getPropertyName(field), field.getType()).fieldDescriptor(field);
    }

    /**
     * Key under which the given field is stored in an ObjectNode; get(node, field) reads from this
     * key.
     */
    @NotNull
    String getPropertyName(FieldDescriptor field);

    /**
     * Registers a new type converter.
     */
    <T> void registerConverter(@NotNull Class<T> type, @NotNull TypeConverter<T> converter);

    /**
     * Registers a new type converter.
     */
    <T> void registerConverter(@NotNull Type type, @NotNull TypeConverter<T> converter);

    /**
     * Registers a new type converter.
     */
    default <T> void registerConverter(@NotNull ComplexType<T> type, @NotNull TypeConverter<T> converter) {
        registerConverter(type.getType(), converter);
    }

    /**
     * Expects the node provided to be an array node.
     * Throws an exception if the node is not an array node.
     */
    @NotNull
    ArrayNode expectArray(@NotNull ConfigurationNode node);

    /**
     * Expects the node provided to be an object node.
     * Throws an exception if the node is not an object node.
     */
    @NotNull
    ObjectNode expectObject(@NotNull ConfigurationNode node);

    /**
     * Expects the node provided to be a boolean node.
     * Throws an exception if the node is not a boolean node.
     */
    @NotNull
    BooleanNode expectBoolean(@NotNull ConfigurationNode node);

    /**
     * Expects the node provided to be a text node.
     * Throws an exception if the node is not a text node.
     */
    @NotNull
    TextNode expectText(@NotNull ConfigurationNode node);

    /**
     * Expects the node provided to be a number node.
     * Throws an exception if the node is not a number node.
     */
    @NotNull
    NumberNode expectNumber(@NotNull ConfigurationNode node);

    /**
     * Expects the node provided to contain a certain key.
     * Throws an exception if the child node is not present.
     */
    @NotNull
    ConfigurationNode expectExists(@NotNull ObjectNode node, @NotNull String key);

    /**
     * Expects the node provided to contain a certain key.
     * Throws an exception if the child node is not present.
     */
    @NotNull
    default ConfigurationNode expectExists(
        @NotNull ObjectNode node, @NotNull String key, @NotNull String message
    ) {
        // The message is already built here; the supplier only hands it over in the form the main
        // overload expects.
        return expectExists(node, key, () -> message);
    }

    /**
     * Expects the node provided to contain a certain key.
     * Throws an exception if the child node is not present.
     */
    @NotNull
    ConfigurationNode expectExists(
        @NotNull ObjectNode node, @NotNull String key, @NotNull Supplier<String> message
    );

    <T extends Annotation, S> void registerAnnotationValidator(
        @NotNull Class<T> annotationType, @NotNull AnnotationValidator<T, S> validator
    );

    /**
     * Gets the annotation validators for the specified annotation.
     */
    @NotNull
    <T extends Annotation> List<AnnotationValidator<T, ?>> getAnnotationValidators(
        @NotNull T annotation
    );

    /**
     * Registers a new annotation mapping.
     */
    <T extends Annotation> void registerAnnotationMapping(
        @NotNull Class<T> annotationClass, @NotNull FieldAnnotationMapping<T> mapping
    );

    /**
     * Returns the mappings registered for this annotation's type, in a form usable for rewriting a
     * field's converted value.
     */
    @NotNull
    <T extends Annotation> List<FieldAnnotationMapping<T>> getAnnotationMappings(@NotNull T annotation);

    /**
     * When the key is absent and a default was allowed, childNode is null, isDefault is true and
     * value is the default, which may be null.
     */
    record GetBuilderResult<T>(@Nullable ConfigurationNode childNode, T value, boolean isDefault) {}

    /**
     * Fluent reader for one key of an ObjectNode. defaultValue, required() and required(String)
     * each overwrite the state the others set, so the last call wins.
     */
    interface GetBuilder<T> {
        /**
         * Sets the default value for the node.
         * If the default value is null, the resulting value is not guaranteed to not be null.
         */
        @NotNull
        GetBuilder<T> defaultValue(T defaultValue);

        /**
         * Makes the key mandatory; the message is used in the error raised when the key is absent.
         */
        @NotNull
        GetBuilder<T> required(@NotNull String message);

        @NotNull
        GetBuilder<T> required();

        /**
         * Applies a validator to the value derived from the child node.
         * Validators are executed in the order defined.
         */
        @NotNull
        GetBuilder<T> addValidation(@NotNull ConfigValidator<? super T> validator);

        @NotNull
        GetBuilder<T> fieldDescriptor(@NotNull FieldDescriptor field);

        /**
         * Shorthand for result().value(); with a null default this can return null.
         */
        T convert();

        @NotNull
        GetBuilderResult<T> result();
    }
}
