/*
 * Builds an instance of a SimpleOptions class through its no-argument constructor. It then fills
 * every ConfigValue-annotated field, from the class and its SimpleOptions superclasses, using an
 * object node and the shared ConverterContext. Each field is read as a required or optional
 * property, and a field whose property is absent keeps the value the constructor gave it. Once all
 * fields are set, the instance's validate hook runs with the same node and context.
 */
package com.dorvivo.config.conversion;

import com.dorvivo.config.ConfigLoadException;
import com.dorvivo.config.node.ConfigurationNode;
import com.dorvivo.config.node.ObjectNode;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OptionsLoader {

    private final ConverterContext context;

    public OptionsLoader(@NotNull ConverterContext context) {
        this.context = context;
    }

    @NotNull
    public <T extends SimpleOptions> T loadFromNode(@NotNull ConfigurationNode baseNode, @NotNull Class<T> clazz) {
        // Interfaces, abstract classes and enums are rejected here because the reflective
        // constructor call below cannot create them.
        if(clazz.isInterface() || Modifier.isAbstract(clazz.getModifiers()) || clazz.isEnum()) {
            throw new ConfigLoadException(baseNode, "Cannot load " + clazz + " - is not a valid class");
        }
        Constructor<T> constructor;
        try {
            constructor = clazz.getDeclaredConstructor();
            // This lets a private or package-private no-argument constructor be used too.
            constructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new ConfigLoadException(baseNode, clazz.getSimpleName() + " must declare a no-argument constructor");
        }
        T options;
        try {
            options = constructor.newInstance();
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new ConfigLoadException(baseNode, "Failed to create new instance of " + clazz, e);
        }
        // The node is checked to be an object only after the instance is built, so a problem with
        // the class is reported before a problem with the node's shape.
        ObjectNode node = this.context.expectObject(baseNode);
        for (Field field : getAllFields(options.getClass())) {
            // Each field's accessibility is restored once its value is set.
            boolean wasAccessible = field.canAccess(options);
            field.setAccessible(true);
            setFieldValue(node, options, field, this.context);
            field.setAccessible(wasAccessible);
        }
        options.validate(node, context);
        return options;
    }

    private void setFieldValue(ObjectNode node, SimpleOptions options, Field field, ConverterContext context) {
        ClassFieldDescriptor descriptor = new ClassFieldDescriptor(field);
        ConfigValue annotation = descriptor.getAnnotation(ConfigValue.class);
        ConverterContext.GetBuilder<Object> builder = context.get(node, descriptor);
        // Only ConfigValue with required set to true makes the property mandatory. Otherwise a
        // null default makes it optional, and an absent key comes back marked isDefault.
        if(annotation != null && annotation.required()) {
            builder = builder.required();
        } else {
            builder.defaultValue(null);
        }
        ConverterContext.GetBuilderResult<Object> result = builder.result();
        if(result.isDefault()) {
            // No value was specified, so keep the field's initial value
            return;
        }
        try {
            field.set(options, result.value());
        } catch (IllegalAccessException e) {
            throw new ConfigLoadException(result.childNode(), e);
        }
    }

    /**
     * Walks from the concrete class upward, with subclass fields listed before inherited ones. It
     * stops at the first superclass that is not a SimpleOptions, so fields of such a base class
     * are never loaded.
     */
    private static List<Field> getAllFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        while(clazz != null && SimpleOptions.class.isAssignableFrom(clazz)) {
            for (Field field : clazz.getDeclaredFields()) {
                if(!field.isAnnotationPresent(ConfigValue.class)) {
                    continue;
                }
                fields.add(field);
            }
            clazz = clazz.getSuperclass();
        }
        return fields;
    }

    @NotNull
    public ConverterContext getContext() {
        return context;
    }
}
