// Stand-in for the web framework's class: the app shell class of one application.
package com.vaadin.flow.server;

import com.vaadin.flow.component.page.AppShellConfigurator;

public class AppShellRegistry {

    private Class<? extends AppShellConfigurator> shell;

    public static AppShellRegistry getInstance(VaadinContext context) {
        return context.appShellRegistry;
    }

    public Class<? extends AppShellConfigurator> getShell() {
        return shell;
    }

    public void setShell(Class<? extends AppShellConfigurator> shell) {
        this.shell = shell;
    }
}
