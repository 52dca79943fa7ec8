// Stand-in for the web framework's class: the running application.
package com.vaadin.flow.server;

/**
 * Flow's VaadinService is abstract; this one is concrete.
 */
public class VaadinService {

    private final VaadinContext context = new VaadinContext();

    public VaadinContext getContext() {
        return context;
    }
}
