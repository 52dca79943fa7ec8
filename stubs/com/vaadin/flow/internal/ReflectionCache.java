// Stand-in for the web framework's class: values computed per class, kept until cleared.
package com.vaadin.flow.internal;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class ReflectionCache<C, T> {

    private static final Set<ReflectionCache<?, ?>> caches = ConcurrentHashMap
            .newKeySet();

    private final Map<Class<?>, T> values = new ConcurrentHashMap<>();
    private final Function<Class<? extends C>, T> valueProvider;

    public ReflectionCache(Function<Class<? extends C>, T> valueProvider) {
        this.valueProvider = valueProvider;
        caches.add(this);
    }

    public T get(Class<? extends C> type) {
        return values.computeIfAbsent(type, key -> valueProvider.apply(type));
    }

    /**
     * Removes only this class; Vaadin's clearAll takes no class and clears every cache.
     */
    public static void clearAll(Class<?> type) {
        caches.forEach(cache -> cache.values.remove(type));
    }
}
