// Stand-in for the web framework's class: component dependencies, cached per class.
package com.vaadin.flow.component;

import com.vaadin.flow.component.internal.ComponentMetaData;
import com.vaadin.flow.internal.ReflectionCache;
import com.vaadin.flow.server.VaadinService;

public final class ComponentUtil {

    private static final ReflectionCache<Component, ComponentMetaData> metaDataCache = new ReflectionCache<Component, ComponentMetaData>(
            ComponentMetaData::new);

    public static ComponentMetaData.DependencyInfo getDependencies(
            VaadinService service, Class<? extends Component> componentClass) {
        return metaDataCache.get(componentClass).getDependencyInfo(service);
    }
}
