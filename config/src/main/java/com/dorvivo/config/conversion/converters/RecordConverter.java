/*
 * Builds a record from an object node. Public constructors are scored by how many of their
 * parameter names are absent from the node, ignoring any marked IgnoreConstructor; ties prefer the
 * canonical constructor, recognised by matching the record components' generic types in order. For
 * the chosen constructor each parameter's key is resolved, with ConfigName on the record component
 * first, then on the parameter, then the component name or parameter name, and its value is
 * converted through the context before the constructor is called.
 */
package com.dorvivo.config.conversion.converters;

import com.dorvivo.config.ConfigLoadException;
import com.dorvivo.config.conversion.ConfigName;
import com.dorvivo.config.conversion.ConverterContext;
import com.dorvivo.config.conversion.IgnoreConstructor;
import com.dorvivo.config.conversion.TypeConverter;
import com.dorvivo.config.node.ConfigurationNode;
import com.dorvivo.config.node.ObjectNode;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Parameter;
import java.lang.reflect.RecordComponent;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RecordConverter<T extends Record> implements TypeConverter<T> {
    
    @Override
    public T convert(@NotNull ConfigurationNode node, @NotNull Type expectedType, @NotNull ConverterContext context) {
        ObjectNode objectNode = context.expectObject(node);
        // Both a non-Class type and a Class that is not a record are rejected, since record
        // components are read from the Class.
        if (!(expectedType instanceof Class<?>)) {
            throw new ConfigLoadException(node, "Type '" + expectedType + "' is not a record");
        }
        Class<?> clazz = (Class<?>) expectedType;
        if (!(clazz.isRecord())) {
            throw new ConfigLoadException(node, "Type '" + expectedType + "' is not a record");
        }
        Constructor<T>[] constructors = (Constructor<T>[]) clazz.getConstructors();
        RecordComponent[] recordComponents = clazz.getRecordComponents();
        Constructor<T> constructor = getConstructor(constructors, recordComponents, objectNode);
        // When true, parameters line up one to one with recordComponents, which is what makes
        // recordComponents[i] below a valid index.
        boolean isRecordConstructor = isPrimaryConstructor(recordComponents, constructor);
        
        Object[] values = new Object[constructor.getParameterCount()];
        for (int i = 0; i < values.length; i++) {
            Parameter param = constructor.getParameters()[i];
            String name = getName(constructor, i, param, isRecordConstructor ? recordComponents[i] : null, objectNode);
            RecordFieldDescriptor descriptor = isRecordConstructor ? new RecordFieldDescriptor(param, recordComponents[i]) :
                                               new RecordFieldDescriptor(param);
            // The resolved name is passed as the lookup key, because the descriptor's own name is
            // always the parameter's name and would miss a ConfigName renaming.
            values[i] = context.get(objectNode, name, param.getParameterizedType()).fieldDescriptor(descriptor).convert();
            
        }
        try {
            return constructor.newInstance(values);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new ConfigLoadException(objectNode, "Failed to call constructor", e);
        }
    }
    
    private Constructor<T> getConstructor(Constructor<T>[] constructors, RecordComponent[] components, ObjectNode objectNode) {
        double minDistance = Double.POSITIVE_INFINITY;
        List<Integer> lowestIndices = new ArrayList<>();
        for (int i = 0; i < constructors.length; i++) {
            // Scoring resolves names without the record component, so only ConfigName on the
            // parameter or the parameter name itself decides the key here.
            double distance = constructorDistance(constructors[i], objectNode);
            if (distance < 0) {
                continue;
            }
            if (distance == minDistance) {
                lowestIndices.add(i);
            } else if (distance < minDistance) {
                lowestIndices.clear();
                lowestIndices.add(i);
                minDistance = distance;
            }
        }
        if (lowestIndices.isEmpty()) {
            throw new ConfigLoadException(objectNode, "No valid constructors found");
        }
        if (lowestIndices.size() == 1) {
            return constructors[lowestIndices.get(0)];
        }
        // In case of an ambiguous distance, prefer the primary constructor
        for (int i : lowestIndices) {
            if (isPrimaryConstructor(components, constructors[i])) {
                return constructors[i];
            }
        }
        // If that fails, just get the first element and hope for the best
        return constructors[lowestIndices.get(0)];
    }
    
    private String getName(Constructor<T> constructor, int paramIndex, Parameter parameter,
                           @Nullable RecordComponent recordComponent, ConfigurationNode node) {
        // A component-level ConfigName is checked first and takes priority over one on the
        // parameter.
        if (recordComponent != null) {
            ConfigName configName = recordComponent.getAnnotation(ConfigName.class);
            if (configName != null) {
                return configName.value();
            }
        }
        ConfigName configName = parameter.getAnnotation(ConfigName.class);
        if (configName != null) {
            return configName.value();
        } else if (recordComponent != null) {
            return recordComponent.getName();
        } else if (!parameter.isNamePresent()) {
            throw new ConfigLoadException(node, "No name found for parameter index " + paramIndex + " (" +
                                          parameter.getParameterizedType() + ") for constructor " +
                                          formatConstructorDescriptor(constructor));
        }
        return parameter.getName();
    }
    
    private double constructorDistance(Constructor<T> constructor, ObjectNode objectNode) {
        if (constructor.isAnnotationPresent(IgnoreConstructor.class)) {
            return -1;
        }
        Parameter[] params = constructor.getParameters();
        int missing = 0;
        for (int i = 0; i < params.length; i++) {
            Parameter param = params[i];
            String name = getName(constructor, i, param, null, objectNode);
            if (!objectNode.containsKey(name)) {
                missing++;
            }
        }
        return missing;
    }
    
    private boolean isPrimaryConstructor(RecordComponent[] components, Constructor<T> constructor) {
        // Types are compared with getParameterizedType and getGenericType, so a constructor
        // R(List<String>) does not match a component of type List<Integer>.
        if (constructor.getParameterCount() != components.length) {
            return false;
        }
        for (int i = 0; i < constructor.getParameterCount(); i++) {
            Parameter param = constructor.getParameters()[i];
            RecordComponent component = components[i];
            if (!param.getParameterizedType().equals(component.getGenericType())) {
                return false;
            }
        }
        return true;
    }
    
    private static String formatConstructorDescriptor(Constructor<?> constructor) {
        // Produces the class name followed by the parameter types in parentheses, e.g. Point(int,
        // java.util.List<java.lang.String>) for a top-level Point in no package.
        return constructor.getName() + "(" +
                Arrays.stream(constructor.getParameters())
                        .map((p) -> p.getParameterizedType().toString())
                        .collect(Collectors.joining(", ")) +
                ")";
    }
    
    
}
