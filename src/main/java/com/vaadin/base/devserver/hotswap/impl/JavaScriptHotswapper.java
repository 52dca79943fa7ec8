/*
 * Detects changes to @JavaScript annotations during hotswaps and reloads the browser UIs that
 * depend on them, or warns when a change cannot take effect without a restart. onInit snapshots
 * the app shell's scripts. The service-level onClassesChange records each redefined component's
 * previous scripts and compares the app shell's scripts. The session-level onClassesChange then
 * walks every open UI's component tree and asks, per class, whether a runtime script was lost.
 * previousScripts, warnedClasses and appShellChanged are shared between these calls and are reset
 * by onHotswapComplete, so they live for a single hotswap.
 */
package com.vaadin.base.devserver.hotswap.impl;

import com.vaadin.base.devserver.hotswap.HotswapClassEvent;
import com.vaadin.base.devserver.hotswap.HotswapClassSessionEvent;
import com.vaadin.base.devserver.hotswap.HotswapCompleteEvent;
import com.vaadin.base.devserver.hotswap.UIUpdateStrategy;
import com.vaadin.base.devserver.hotswap.VaadinHotswapper;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.dependency.JavaScript;
import com.vaadin.flow.component.dependency.Uses;
import com.vaadin.flow.component.internal.ComponentMetaData;
import com.vaadin.flow.component.page.AppShellConfigurator;
import com.vaadin.flow.internal.AnnotationReader;
import com.vaadin.flow.internal.ReflectionCache;
import com.vaadin.flow.server.AppShellRegistry;
import com.vaadin.flow.server.FrontendDependencyUrlResolver;
import com.vaadin.flow.server.VaadinService;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaScriptHotswapper implements VaadinHotswapper {

    /**
     * Record equality covers value, type and runtime, so the same URL with another type or runtime
     * flag counts as a different script.
     */
    private record Script(String value, JavaScript.Type type,
            boolean runtime) {
    }

    /**
     * The @JavaScript values each hot-swapped component class depended on
     * before its redefinition, by class name. Cleared when the hotswap
     * completes; see {@link #readStaleScripts}.
     */
    private final ConcurrentHashMap<String, Set<Script>> previousScripts = new ConcurrentHashMap<>();
    /**
     * Classes whose change of a bundled @JavaScript has already been warned
     * about, so the warning is only logged once per class and hotswap.
     */
    private final Set<String> warnedClasses = ConcurrentHashMap.newKeySet();
    /**
     * Snapshots of the app shell's scripts by class name; unlike previousScripts, they are kept
     * across hotswaps and replaced on each redefinition.
     */
    private final ConcurrentHashMap<String, Set<Script>> appShellScripts = new ConcurrentHashMap<>();
    /**
     * Whether the runtime {@link JavaScript} annotations of the
     * {@link AppShellConfigurator} changed during the current hotswap. All UIs
     * reload when the app shell changes.
     */
    private volatile boolean appShellChanged;

    @Override
    public void onInit(VaadinService vaadinService) {
        // Snapshot the initial @JavaScript values of the app shell so changes
        // can be detected in onClassesChange
        Class<? extends AppShellConfigurator> appShellClass = AppShellRegistry
                .getInstance(vaadinService.getContext()).getShell();
        // With no registered shell nothing is snapshotted, so a later app shell redefinition only
        // stores its scripts and never triggers a reload.
        if (appShellClass != null) {
            appShellScripts.put(appShellClass.getName(),
                    appShellScripts(appShellClass));
        }
    }

    @Override
    public void onClassesChange(HotswapClassEvent event) {
        // Newly loaded classes have no earlier annotations to compare, so only redefinitions are
        // handled.
        if (!event.isRedefined()) {
            return;
        }
        VaadinService service = event.getVaadinService();
        for (Class<?> type : event.getChangedClasses()) {
            if (Component.class.isAssignableFrom(type)) {
                Class<? extends Component> componentClass = type
                        .asSubclass(Component.class);
                // Record the scripts the class used before the redefinition
                Set<Script> previous = scripts(ComponentUtil
                        .getDependencies(service, componentClass)
                        .getJavaScripts());
                // getDependencies supplies the stored previous set, while currentScripts builds
                // fresh ComponentMetaData for the comparison.
                previousScripts.put(type.getName(), previous);
                checkBundled(type, previous,
                        currentScripts(service, componentClass));
            } else if (AppShellConfigurator.class.isAssignableFrom(type)) {
                Set<Script> current = appShellScripts(type);
                Set<Script> previous = appShellScripts.put(type.getName(),
                        current);
                // A null previous means no snapshot existed, so the current scripts become the
                // baseline without a comparison.
                if (previous != null) {
                    checkBundled(type, previous, current);
                    // Any addition or removal of a runtime script counts here, unlike the
                    // component check, which ignores additions.
                    if (!runtime(current).equals(runtime(previous))) {
                        appShellChanged = true;
                    }
                }
            }
        }
    }

    @Override
    public void onClassesChange(HotswapClassSessionEvent event) {
        if (!event.isRedefined()) {
            return;
        }
        // Compared by name so superclass and @Uses references can be matched without class
        // identity.
        Set<String> changedClasses = event.getChangedClasses().stream()
                .map(Class::getName).collect(Collectors.toSet());
        // Caches the decision per class for this call, so a class appearing in several UIs of the
        // session is evaluated once.
        Map<Class<?>, Boolean> reloadNeeded = new HashMap<>();
        for (UI ui : event.getVaadinSession().getUIs()) {
            if (ui.isClosing()) {
                continue;
            }
            // Starting from the app shell flag makes every non-closing UI reload when the shell's
            // runtime scripts changed.
            boolean reload = appShellChanged;
            for (Class<? extends Component> type : componentClassesInUse(ui)) {
                reload |= reloadNeeded.computeIfAbsent(type, key -> isReloadNeeded(
                        event.getVaadinService(), type, changedClasses));
            }
            if (reload) {
                event.triggerUpdate(ui, UIUpdateStrategy.RELOAD);
            }
        }
    }

    @Override
    public void onHotswapComplete(HotswapCompleteEvent event) {
        previousScripts.clear();
        warnedClasses.clear();
        appShellChanged = false;
    }

    /**
     * Returns true only when the class depends on a changed class and at least one runtime script
     * it had before is missing now.
     */
    private boolean isReloadNeeded(VaadinService service,
            Class<? extends Component> type, Set<String> changedClasses) {
        if (!dependsOn(type, changedClasses, new HashSet<>())) {
            return false;
        }
        // A class that was itself changed already has its snapshot from the service event; if
        // absent, the mapper returns null, which computeIfAbsent does not store. A class that only
        // depends on a changed class gets its stale scripts read now, and these are kept for other
        // sessions in this hotswap.
        Set<Script> previous = previousScripts.computeIfAbsent(type.getName(),
                name -> changedClasses.contains(name) ? null
                        : readStaleScripts(service, type));
        if (previous == null) {
            // No snapshot of the previous scripts is available
            return false;
        }
        Set<Script> current = currentScripts(service, type);
        checkBundled(type, previous, current);
        // Example: previous runtime {a.js, b.js}, current {a.js} gives containsAll false, so
        // reload; previous {a.js}, current {a.js, c.js} gives true, so no reload for a pure
        // addition.
        return !runtime(current).containsAll(runtime(previous));
    }

    private static Set<Script> currentScripts(VaadinService service,
            Class<? extends Component> type) {
        return scripts(new ComponentMetaData(type).getDependencyInfo(service)
                .getJavaScripts());
    }

    private static Set<Script> appShellScripts(Class<?> appShellClass) {
        return scripts(
                Arrays.asList(appShellClass.getAnnotationsByType(JavaScript.class)));
    }

    private void checkBundled(Class<?> type, Set<Script> previous,
            Set<Script> current) {
        // Set.add returns true only on the first insertion, which limits the warning to once per
        // class until the hotswap completes.
        if (!bundled(current).equals(bundled(previous))
                && warnedClasses.add(type.getName())) {
            warnAboutChangedBundledScripts(type);
        }
    }

    /**
     * Warns that the bundled @JavaScript values used by {@code type} changed
     * and only take effect after a restart.
     */
    void warnAboutChangedBundledScripts(Class<?> type) {
        getLogger().warn(
                "The bundled @JavaScript values used by {} changed. Bundled "
                        + "values are collected into the frontend bundle when "
                        + "the application starts, so until the application is "
                        + "restarted a removed script or one moved to a runtime "
                        + "URL keeps running from the bundle, and an added one "
                        + "or one moved from a runtime URL is not loaded.",
                type.getName());
    }

    /**
     * Reads the @JavaScript values currently known for the given class and
     * then clears the reflection cache of that class, so that the next read
     * reflects the updated class.
     *
     * @param service
     *            the service to resolve the dependencies with
     * @param type
     *            the component class to read
     * @return the stale @JavaScript values
     */
    private static Set<Script> readStaleScripts(VaadinService service,
            Class<? extends Component> type) {
        Set<Script> scripts = scripts(ComponentUtil.getDependencies(service,
                type).getJavaScripts());
        // Values are read before the cache is cleared; reversing these steps would return the
        // updated scripts instead of the stale ones.
        ReflectionCache.clearAll(type);
        return scripts;
    }

    private static boolean dependsOn(Class<?> type, Set<String> classNames,
            Set<Class<?>> visited) {
        // A class already visited yields false, which stops cycles between @Uses annotations from
        // recursing forever.
        if (!visited.add(type)) {
            return false;
        }
        // The walk stops at the first superclass that is not a Component, so classes such as
        // Object are never checked.
        for (Class<?> clazz = type; clazz != null
                && Component.class.isAssignableFrom(clazz); clazz = clazz
                        .getSuperclass()) {
            if (classNames.contains(clazz.getName())) {
                return true;
            }
        }
        return AnnotationReader.getAnnotationsFor(type, Uses.class).stream()
                .anyMatch(uses -> dependsOn(uses.value(), classNames, visited));
    }

    private static Set<Class<? extends Component>> componentClassesInUse(
            UI ui) {
        // Insertion order is kept and duplicates are dropped; the UI's own class is not included
        // because collection starts from its children.
        Set<Class<? extends Component>> classes = new LinkedHashSet<>();
        ui.getChildren().forEach(child -> collectClasses(child, classes));
        return classes;
    }

    private static void collectClasses(Component component,
            Set<Class<? extends Component>> classes) {
        classes.add(component.getClass());
        // Depth-first recursion over the whole subtree, so every nested component class is
        // included.
        component.getChildren()
                .forEach(child -> collectClasses(child, classes));
    }

    private static Set<Script> scripts(Collection<JavaScript> annotations) {
        return annotations.stream()
                .map(js -> new Script(js.value(), js.type(),
                        FrontendDependencyUrlResolver.isRuntimeJavaScript(js)))
                .collect(Collectors.toSet());
    }

    private static Set<Script> runtime(Set<Script> scripts) {
        // Runtime scripts are the ones a reload can pick up; bundled ones need a restart and only
        // produce a warning.
        return scripts.stream().filter(Script::runtime)
                .collect(Collectors.toSet());
    }

    private static Set<Script> bundled(Set<Script> scripts) {
        return scripts.stream().filter(script -> !script.runtime())
                .collect(Collectors.toSet());
    }

    private static Logger getLogger() {
        return LoggerFactory.getLogger(JavaScriptHotswapper.class);
    }
}
