// Stand-in for the dev server's plug-in API: the classes of one hotswap.
package com.vaadin.base.devserver.hotswap;

import com.vaadin.flow.server.VaadinService;

import java.util.Set;

public class HotswapClassEvent {

    private final VaadinService vaadinService;
    private final Set<Class<?>> changedClasses;
    private final boolean redefined;

    public HotswapClassEvent(VaadinService vaadinService,
            Set<Class<?>> changedClasses, boolean redefined) {
        this.vaadinService = vaadinService;
        this.changedClasses = changedClasses;
        this.redefined = redefined;
    }

    public VaadinService getVaadinService() {
        return vaadinService;
    }

    public Set<Class<?>> getChangedClasses() {
        return changedClasses;
    }

    public boolean isRedefined() {
        return redefined;
    }
}
