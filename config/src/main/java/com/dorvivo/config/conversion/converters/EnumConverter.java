/*
 * Turns a string node into an enum constant. The node is read as a String through the context,
 * then matched against the constants by name, first as written, then with hyphens and then spaces
 * changed to underscores; matching ignores case unless two constants differ only in case. On
 * failure the valid names are listed when there are at most ten.
 */
package com.dorvivo.config.conversion.converters;

import com.dorvivo.config.ConfigLoadException;
import com.dorvivo.config.conversion.ConverterContext;
import com.dorvivo.config.conversion.TypeConverter;
import com.dorvivo.config.node.ConfigurationNode;

import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EnumConverter<T extends Enum<T>> implements TypeConverter<T> {
    
    @Override
    public T convert(@NotNull ConfigurationNode node, @NotNull Type expectedType, @NotNull ConverterContext context) {
        // A wildcard such as ? extends Color resolves to its single bound; any other non-Class
        // type raises IllegalArgumentException rather than a ConfigLoadException.
        Class<T> enumClass = getEnumType(expectedType);
        if (!enumClass.isEnum()) {
            throw new ConfigLoadException(node, enumClass + " is not a valid enum");
        }
        String enumName = context.convert(node, String.class);
        T[] constants = enumClass.getEnumConstants();
        
        boolean caseInsensitive = canUseCaseInsensitive(constants);
        T match = findEnumVariant(constants, enumName, caseInsensitive);
        if (match == null) {
            // For input dark-oak and a constant DARK_OAK, the first try fails and this one matches
            // when case is ignored. Each replacement starts from the original text, so dark-oak
            // wood matches neither variant.
            match = findEnumVariant(constants, enumName.replace('-', '_'), caseInsensitive);
        }
        if (match == null) {
            match = findEnumVariant(constants, enumName.replace(' ', '_'), caseInsensitive);
        }
        if (match != null) {
            return match;
        }
        
        // Names are shown in lower case when matching ignores case, since any casing would be
        // accepted.
        List<String> names = Arrays.stream(constants).map((val) -> caseInsensitive ? val.name().toLowerCase() :
                                                 val.name()).collect(Collectors.toList());
        // Enums with more than ten constants get a message without the list.
        if (names.size() <= 10) {
            throw new ConfigLoadException(node, "Invalid value '" + enumName + "'. Possible values: " + String.join(", ",
                                                                                                                    names));
        }
        throw new ConfigLoadException(node, "Invalid value '" + enumName + "'");
    }
    
    @Nullable
    private T findEnumVariant(T[] constants, String configName, boolean caseInsensitive) {
        for (T constant : constants) {
            String name = constant.name();
            if (caseInsensitive && name.equalsIgnoreCase(configName) ||
                    !caseInsensitive && name.equals(configName)) {
                return constant;
            }
        }
        return null;
    }
    
    @SuppressWarnings("unchecked")
    private Class<T> getEnumType(Type type) {
        if (type instanceof Class) {
            return (Class<T>) type;
        } else if (type instanceof WildcardType) {
            WildcardType wildcardType = (WildcardType) type;
            if (wildcardType.getUpperBounds().length == 1) {
                Type newType = wildcardType.getUpperBounds()[0];
                if (newType instanceof Class) {
                    return (Class<T>) newType;
                }
            }
        }
        throw new IllegalArgumentException("Invalid enum type '" + type + "'");
    }
    
    /**
     * Returns false as soon as two constants share a lower-cased name, e.g. FOO and Foo, which
     * forces exact-case matching for the whole enum.
     */
    private boolean canUseCaseInsensitive(T[] constants) {
        Set<String> names = new HashSet<>();
        for (T constant : constants) {
            if (!names.add(constant.name().toLowerCase())) {
                return false;
            }
        }
        return true;
    }
}
