// Stand-in for the web framework's class: one user's UIs.
package com.vaadin.flow.server;

import com.vaadin.flow.component.UI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Flow's constructor takes a VaadinService; this one takes none.
 */
public class VaadinSession {

    private final List<UI> uis = new ArrayList<>();

    public Collection<UI> getUIs() {
        return uis;
    }

    public void addUI(UI ui) {
        uis.add(ui);
    }
}
