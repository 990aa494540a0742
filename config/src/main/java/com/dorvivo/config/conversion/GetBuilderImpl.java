/*
 * Looks up one key in an object node and turns it into a typed value. Callers first set whether
 * the key is required or has a default, then add validators and an optional field descriptor, and
 * finally call result() or convert(). result() finds the child node and handles a missing key by
 * failing or returning the default. Otherwise it converts the node with the given converter,
 * applies descriptor processing when a descriptor is set, and runs the validators in the order
 * they were added. Every setter changes this one instance and returns it, so the last call to
 * defaultValue or required wins.
 */
package com.dorvivo.config.conversion;

import com.dorvivo.config.ConfigLoadException;
import com.dorvivo.config.node.ConfigurationNode;
import com.dorvivo.config.node.ObjectNode;
import com.dorvivo.config.node.PathEntry;
import com.dorvivo.config.validation.ConfigValidator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GetBuilderImpl<T> implements ConverterContext.GetBuilder<T> {

    @NotNull
    private final ObjectNode node;
    @NotNull
    private final String key;
    @NotNull
    private final ConverterContext context;
    @NotNull
    private final TypeConverter<T> converter;
    @NotNull
    private final Type expectedType;
    private final List<ConfigValidator<? super T>> validators = new ArrayList<>();
    /**
     * This starts as true, so a builder on which neither defaultValue nor required was called
     * treats a missing key as an error.
     */
    private boolean required = true;
    private String requiredMessage = null;
    @Nullable
    private T defaultValue;
    @Nullable
    private FieldDescriptor descriptor = null;

    public GetBuilderImpl(
        @NotNull ObjectNode node,
        @NotNull String key,
        @NotNull ConverterContext context,
        @NotNull TypeConverter<T> converter,
        @NotNull Type expectedType
    ) {
        this.node = node;
        this.key = key;
        this.context = context;
        this.converter = converter;
        this.expectedType = expectedType;
    }

    @Override
    @NotNull
    public GetBuilderImpl<T> defaultValue(T defaultValue) {
        // Setting a default, even null, makes the key optional and drops any earlier required
        // message. A later required call clears the default again.
        this.required = false;
        this.defaultValue = defaultValue;
        this.requiredMessage = null;
        return this;
    }

    @Override
    @NotNull
    public GetBuilderImpl<T> required(@NotNull String message) {
        this.required = true;
        this.requiredMessage = message;
        this.defaultValue = null;
        return this;
    }

    @Override
    @NotNull
    public ConverterContext.GetBuilder<T> required() {
        this.required = true;
        this.requiredMessage = null;
        this.defaultValue = null;
        return this;
    }

    @Override
    @NotNull
    public ConverterContext.GetBuilder<T> addValidation(@NotNull ConfigValidator<? super T> validator) {
        this.validators.add(validator);
        return this;
    }

    @Override
    @NotNull
    public ConverterContext.GetBuilder<T> fieldDescriptor(@NotNull FieldDescriptor field) {
        this.descriptor = field;
        return this;
    }

    @Override
    public T convert() {
        return result().value();
    }

    @Override
    public ConverterContext.@NotNull GetBuilderResult<T> result() {
        ConfigurationNode childNode = findChildNode();
        if (childNode == null) {
            if (!required) {
                return new ConverterContext.GetBuilderResult<>(null, defaultValue, true);
            }
            // The context reports the missing key with the custom message or its own. If
            // expectExists returns instead of throwing, the ConfigLoadException below still ends
            // the lookup.
            if(requiredMessage != null) {
                context.expectExists(this.node, key, requiredMessage);
            } else {
                context.expectExists(this.node, key);
            }
            throw new ConfigLoadException(
                this.node, "Must specify a value for property '" + key + "'"
            );
        }
        // Descriptor processing runs after conversion and before validation, so validators see the
        // processed value rather than the raw converted one.
        T value = context.convert(childNode, converter, expectedType);
        if(descriptor != null) {
            value = ConfigurationNodeConverter.processValueWithDescriptor(childNode, context, value, descriptor);
        }
        // Each validator gets the child node as well as the value, so its errors can point at the
        // node's location.
        for (ConfigValidator<? super T> validator : validators) {
            validator.validate(value, childNode);
        }
        return new ConverterContext.GetBuilderResult<>(childNode, value, false);
    }

    @Nullable
    private ConfigurationNode findChildNode() {
        // For a field marked with ConfigKey, the value is the map key at which this object node
        // sits. When the last entry of the node's path is a key entry, its key node is returned
        // instead of a child looked up by name. With no such entry, the lookup falls through to
        // the normal case below.
        if(descriptor != null && descriptor.getAnnotation(ConfigKey.class) != null) {
            // If the value we're searching for is a key, we need to do something different
            PathEntry pathEntry = node.getPath().last();
            if(pathEntry != null && pathEntry.isKey()) {
                return pathEntry.getKey();
            }
        }
        // Otherwise we can treat it like any other field
        if(node.containsKey(key)) {
            return node.get(key);
        }
        return null;
    }

}
