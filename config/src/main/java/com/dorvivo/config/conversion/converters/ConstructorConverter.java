/*
 * Builds an ordinary class from an object node by calling one of its public constructors.
 * getConstructor scores every constructor by how many of its parameter names, as resolved by the
 * context, are missing from the node, skips those marked IgnoreConstructor, and picks the best;
 * convert then fetches each parameter value through the context, invokes the constructor, and lets
 * a ValidateFields result check itself against the same node and context.
 */
package com.dorvivo.config.conversion.converters;

import com.dorvivo.config.ConfigLoadException;
import com.dorvivo.config.conversion.ConverterContext;
import com.dorvivo.config.conversion.FieldDescriptor;
import com.dorvivo.config.conversion.IgnoreConstructor;
import com.dorvivo.config.conversion.ParameterFieldDescriptor;
import com.dorvivo.config.conversion.TypeConverter;
import com.dorvivo.config.conversion.ValidateFields;
import com.dorvivo.config.node.ConfigurationNode;
import com.dorvivo.config.node.ObjectNode;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Parameter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ConstructorConverter<T> implements TypeConverter<T> {
    
    @Override
    public T convert(@NotNull ConfigurationNode node, @NotNull Type expectedType, @NotNull ConverterContext context) {
        ObjectNode objectNode = context.expectObject(node);
        // Types that are not a Class, such as parameterized ones, are rejected because
        // constructors are read from a Class.
        if (!(expectedType instanceof Class<?>)) {
            throw new ConfigLoadException(node, "Type '" + expectedType + "' is not a class");
        }
        @SuppressWarnings("unchecked")
        Class<T> clazz = (Class<T>) expectedType;
        // Only public constructors are considered; a class with none ends in the
        // no-valid-constructors error.
        Constructor<T>[] constructors = (Constructor<T>[]) clazz.getConstructors();
        Constructor<T> constructor = getConstructor(constructors, objectNode, context);
        
        Object[] values = new Object[constructor.getParameterCount()];
        for (int i = 0; i < values.length; i++) {
            Parameter param = constructor.getParameters()[i];
            FieldDescriptor descriptor = new ParameterFieldDescriptor(param);
            // Every parameter is requested as required, including any that the chosen constructor
            // was allowed to miss during scoring.
            values[i] = context.get(objectNode, descriptor).required().convert();
        }
        T result;
        try {
            result = constructor.newInstance(values);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            // Exceptions from the reflective call, including ones thrown inside the constructor,
            // are rewrapped against the object node.
            throw new ConfigLoadException(objectNode, "Failed to call constructor", e);
        }
        // Validation runs only after the instance exists, so it sees the finished object together
        // with the original node.
        if (result instanceof ValidateFields) {
            ((ValidateFields) result).validate(objectNode, context);
        }
        return result;
    }
    
    /**
     * Picks the constructor with the fewest parameters absent from the node. Extra keys cost
     * nothing. Ties go to the one with the most parameters, so no supplied value is dropped.
     * For node {a, b}: (a) and (a, b) both score 0 and (a, b) is chosen; (a, b, c) scores 1.
     */
    private Constructor<T> getConstructor(Constructor<T>[] constructors, ObjectNode objectNode, ConverterContext context) {
        // Scores are whole counts held in a double so that positive infinity can stand for no
        // candidate yet.
        double minDistance = Double.POSITIVE_INFINITY;
        List<Integer> lowestIndices = new ArrayList<>();
        for (int i = 0; i < constructors.length; i++) {
            double distance = constructorDistance(constructors[i], objectNode, context);
            // A negative distance marks an ignored constructor, which never becomes a candidate.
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
        return lowestIndices.stream().map(i -> constructors[i])
                .max(Comparator.comparingInt(Constructor::getParameterCount)).orElseThrow();
    }
    
    private double constructorDistance(Constructor<T> constructor, ObjectNode objectNode, ConverterContext context) {
        if (constructor.isAnnotationPresent(IgnoreConstructor.class)) {
            return -1;
        }
        Parameter[] params = constructor.getParameters();
        int missing = 0;
        for (Parameter param : params) {
            // The key checked is the name the context derives from the parameter's descriptor, not
            // the raw parameter name.
            String name = context.getPropertyName(new ParameterFieldDescriptor(param));
            if (!objectNode.containsKey(name)) {
                missing++;
            }
        }
        return missing;
    }
}
