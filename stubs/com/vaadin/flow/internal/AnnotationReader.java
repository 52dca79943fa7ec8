// Stand-in for the web framework's class: reads annotations of a class and its superclasses.
package com.vaadin.flow.internal;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AnnotationReader {

    public static <T extends Annotation> List<T> getAnnotationsFor(
            Class<?> type, Class<T> annotationType) {
        List<T> annotations = new ArrayList<>();
        for (Class<?> clazz = type; clazz != null; clazz = clazz
                .getSuperclass()) {
            annotations.addAll(Arrays.asList(
                    clazz.getDeclaredAnnotationsByType(annotationType)));
        }
        return annotations;
    }
}
