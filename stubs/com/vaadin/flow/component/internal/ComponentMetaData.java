// Stand-in for the web framework's class: the dependencies of a component class, read once.
package com.vaadin.flow.component.internal;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.dependency.JavaScript;
import com.vaadin.flow.component.dependency.Uses;
import com.vaadin.flow.internal.AnnotationReader;
import com.vaadin.flow.server.VaadinService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ComponentMetaData {

    public static class DependencyInfo {

        private final List<JavaScript> javaScripts = new ArrayList<>();

        public List<JavaScript> getJavaScripts() {
            return javaScripts;
        }
    }

    private final DependencyInfo dependencyInfo = new DependencyInfo();

    public ComponentMetaData(Class<? extends Component> componentClass) {
        collectDependencies(componentClass, new HashSet<>());
    }

    private void collectDependencies(Class<? extends Component> type,
            Set<Class<?>> visited) {
        if (visited.add(type)) {
            dependencyInfo.javaScripts.addAll(
                    AnnotationReader.getAnnotationsFor(type, JavaScript.class));
            AnnotationReader.getAnnotationsFor(type, Uses.class).forEach(
                    uses -> collectDependencies(uses.value(), visited));
        }
    }

    public DependencyInfo getDependencyInfo(VaadinService service) {
        return dependencyInfo;
    }
}
