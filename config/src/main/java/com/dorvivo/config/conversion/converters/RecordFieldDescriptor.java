/*
 * Describes one record constructor parameter to the conversion context, as a FieldDescriptor whose
 * name and type come from the parameter and whose annotations can also come from the matching
 * record component. The two-argument form is used for the canonical constructor and merges
 * component annotations ahead of parameter annotations; the one-argument form sees only the
 * parameter.
 */
package com.dorvivo.config.conversion.converters;

import com.dorvivo.config.conversion.FieldDescriptor;

import java.lang.annotation.Annotation;
import java.lang.reflect.Parameter;
import java.lang.reflect.RecordComponent;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Field descriptor for record constructor parameters
 */
final class RecordFieldDescriptor implements FieldDescriptor {
    
    private final RecordComponent component;
    private final Parameter parameter;
    private final String name;
    private final Type type;
    private final Annotation[] annotations;
    
    RecordFieldDescriptor(Parameter parameter, RecordComponent component) {
        this.component = component;
        this.parameter = parameter;
        // The name is the parameter's name even when a record component is given, so a ConfigName
        // value is not reflected here.
        this.name = parameter.getName();
        this.type = parameter.getParameterizedType();
        ArrayList<Annotation> allAnnotations = new ArrayList<>();
        allAnnotations.addAll(List.of(component.getAnnotations()));
        allAnnotations.addAll(List.of(parameter.getAnnotations()));
        // An annotation present on both component and parameter appears twice in the merged array.
        this.annotations = allAnnotations.toArray(new Annotation[0]);
    }
    
    RecordFieldDescriptor(Parameter parameter) {
        this.component = null;
        this.parameter = parameter;
        this.name = parameter.getName();
        this.type = parameter.getParameterizedType();
        this.annotations = parameter.getAnnotations();
    }
    
    @NotNull
    @Override
    public String getName() {
        return name;
    }
    
    @NotNull
    @Override
    public Annotation[] getAnnotations() {
        return annotations;
    }
    
    @Nullable
    @Override
    public <T extends Annotation> T getAnnotation(Class<T> annotationClass) {
        // The component's annotation wins over the parameter's when both carry the same type.
        if (component != null) {
            T recordAnnotation = component.getAnnotation(annotationClass);
            if (recordAnnotation != null) {
                return recordAnnotation;
            }
        }
        return parameter.getAnnotation(annotationClass);
    }
    
    @Override
    @NotNull
    public Type getType() {
        return type;
    }
}
