// Stand-in for the web framework's interface: marks the app shell class, whose scripts every page loads.
package com.vaadin.flow.component.page;

public interface AppShellConfigurator {
}
