// Stand-in for the web framework's class: holds the application's app shell registry.
package com.vaadin.flow.server;

public class VaadinContext {

    final AppShellRegistry appShellRegistry = new AppShellRegistry();
}
