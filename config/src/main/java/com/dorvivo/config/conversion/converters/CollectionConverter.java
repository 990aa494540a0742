/*
 * Converts an array node into a Collection of the requested parameterized type: the element
 * converter comes from the type's first type argument, an empty collection is built for the raw
 * type, and each element is converted in node order and added. createEmptyCollection maps
 * well-known interfaces and JDK classes to concrete instances and, for any other class, falls back
 * to a public int or no-argument constructor found by reflection; ObjectAsListConverter calls it
 * as well.
 */
package com.dorvivo.config.conversion.converters;

import com.dorvivo.config.ConfigLoadException;
import com.dorvivo.config.conversion.ConverterContext;
import com.dorvivo.config.conversion.TypeConverter;
import com.dorvivo.config.node.ArrayNode;
import com.dorvivo.config.node.ConfigurationNode;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.AbstractList;
import java.util.AbstractSet;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.NavigableSet;
import java.util.Queue;
import java.util.Set;
import java.util.SortedSet;
import java.util.Stack;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unchecked")
public class CollectionConverter<T> implements TypeConverter<Collection<T>> {
    
    @Override
    public Collection<T> convert(@NotNull ConfigurationNode node, @NotNull Type expectedType, @NotNull ConverterContext context) {
        ArrayNode arrayNode = context.expectArray(node);
        Type originalType = expectedType;
        // A wildcard with one upper bound and no lower bound, such as ? extends List<String>, is
        // treated as its bound; any other wildcard stays a wildcard and fails the check below.
        if (expectedType instanceof WildcardType wildcardType && wildcardType.getLowerBounds().length == 0 && wildcardType.getUpperBounds().length == 1) {
            expectedType = wildcardType.getUpperBounds()[0];
        }
        if (!(expectedType instanceof ParameterizedType type)) {
            throw new ConfigLoadException(node, originalType + " is not a valid type");
        }
        // Only the first type argument is read, which is the element type for List<E>, Set<E> and
        // similar.
        Type argumentType = type.getActualTypeArguments()[0];
        TypeConverter<T> contentsConverter = context.getConverterOrThrow(argumentType);
        // The collection is chosen from the raw type, so List<String> asks for List and gets an
        // ArrayList sized to the node.
        Collection<T> collection = createEmptyCollection(arrayNode, arrayNode.size(), type.getRawType());
        for (int i = 0; i < arrayNode.size(); i++) {
            // Duplicates are passed to add unchanged, so a Set keeps only the first of several
            // equal elements.
            collection.add(context.convert(arrayNode.get(i), contentsConverter, argumentType));
        }
        return collection;
    }
    
    public static <T> Collection<T> createEmptyCollection(ConfigurationNode node, int size, Type collectionType) {
        // Only a Class is accepted here; any other Type is rejected before an instance is made.
        if (!(collectionType instanceof Class<?> collectionClass)) {
            throw new ConfigLoadException(node, "Type '" + collectionType + "' is not a valid Collection");
        }
        if (!Collection.class.isAssignableFrom(collectionClass)) {
            throw new ConfigLoadException(node, "Class '" + collectionType + "' is not a valid Collection");
        }
        // List is tested before Queue, so LinkedList, which is both a List and a Deque, is built
        // in this branch; a bare Collection also lands here and gets an ArrayList.
        if (List.class.isAssignableFrom(collectionClass) || Collection.class.equals(collectionClass)) {
            if (List.class.equals(collectionType) || Collection.class.equals(collectionType) ||
                    AbstractList.class.equals(collectionType) ||
                    ArrayList.class.equals(collectionType)) {
                return new ArrayList<>(size);
            }
            if (LinkedList.class.equals(collectionClass)) {
                return new LinkedList<>();
            }
            if (Vector.class.equals(collectionClass)) {
                return new Vector<>(size);
            }
            if (Stack.class.equals(collectionClass)) {
                return new Stack<>();
            }
        } else if (Set.class.isAssignableFrom(collectionClass)) {
            // Set and AbstractSet get a LinkedHashSet, so iteration follows the order of the
            // config entries.
            if (Set.class.equals(collectionType) ||
                    AbstractSet.class.equals(collectionType) ||
                    LinkedHashSet.class.equals(collectionType)) {
                return new LinkedHashSet<>();
            }
            if (HashSet.class.equals(collectionType)) {
                return new HashSet<>();
            }
            if (SortedSet.class.equals(collectionType) ||
                    NavigableSet.class.equals(collectionType) ||
                    TreeSet.class.equals(collectionType)) {
                // A TreeSet sorts by natural ordering, so its elements must be Comparable or add
                // fails.
                return new TreeSet<>();
            }
        } else if (Queue.class.isAssignableFrom(collectionClass)) {
            // Queue and Deque get a LinkedList; Queue classes not matched here, such as
            // PriorityQueue, go on to the constructor fallback.
            if (Queue.class.equals(collectionType) || Deque.class.equals(collectionType)) {
                return new LinkedList<>();
            }
            if (BlockingDeque.class.equals(collectionType) ||
                    LinkedBlockingDeque.class.equals(collectionType)) {
                // Unbounded: a capacity of the element count rejects empty lists
                return new LinkedBlockingDeque<>();
            }
            if (ArrayDeque.class.equals(collectionType)) {
                return new ArrayDeque<>(size);
            }
        }
        // If we don't have an explicit case for this, try to use the constructor
        try {
            // Fallback: the first public constructor in getConstructors order that takes either a
            // single int (passed size, at least 1, as PriorityQueue and ArrayBlockingQueue need) or
            // nothing. An interface has no constructors and ends at the throw below.
            Constructor<?>[] constructors = collectionClass.getConstructors();
            for (Constructor<?> constructor : constructors) {
                if (constructor.getParameterCount() == 1 && constructor.getParameters()[0].getType().equals(int.class)) {
                    return (Collection<T>) constructor.newInstance(Math.max(size, 1));
                } else if (constructor.getParameterCount() == 0) {
                    return (Collection<T>) constructor.newInstance();
                }
            }
        } catch (Exception e) {
            // Any reflective failure, such as a constructor that cannot be invoked or one that
            // throws, is wrapped together with the node.
            throw new ConfigLoadException(node, e);
        }
        // Reached when no public constructor takes exactly one int or nothing.
        throw new ConfigLoadException(node, "No constructor found for class '" + collectionType + "'");
    }
}
