// Stand-in for the dev server's plug-in API: one hotswap seen by one session.
package com.vaadin.base.devserver.hotswap;

import com.vaadin.flow.component.UI;
import com.vaadin.flow.server.VaadinService;
import com.vaadin.flow.server.VaadinSession;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class HotswapClassSessionEvent extends HotswapClassEvent {

    private final VaadinSession vaadinSession;
    private final Map<UI, UIUpdateStrategy> uiUpdates = new LinkedHashMap<>();

    public HotswapClassSessionEvent(VaadinService vaadinService,
            VaadinSession vaadinSession, Set<Class<?>> changedClasses,
            boolean redefined) {
        super(vaadinService, changedClasses, redefined);
        this.vaadinSession = vaadinSession;
    }

    public VaadinSession getVaadinSession() {
        return vaadinSession;
    }

    public void triggerUpdate(UI ui, UIUpdateStrategy strategy) {
        uiUpdates.put(ui, strategy);
    }

    public Map<UI, UIUpdateStrategy> getUIUpdates() {
        return uiUpdates;
    }
}
