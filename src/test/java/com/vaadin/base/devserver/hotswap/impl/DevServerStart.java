/*
 * Simulates the dev server's side of a hotswap and prints which UIs a plug-in asks to update. main
 * opens three UIs in one session, one of them closed. It reads each UI's dependencies, so
 * ComponentUtil's static cache holds the unedited scripts. Each step recompiles a class from new
 * source, redefines it in this JVM, makes the plug-in's hook calls and prints the session event's
 * update map. The tests reuse ui and hotswap.
 */
package com.vaadin.base.devserver.hotswap.impl;

import com.vaadin.base.devserver.hotswap.HotswapClassEvent;
import com.vaadin.base.devserver.hotswap.HotswapClassSessionEvent;
import com.vaadin.base.devserver.hotswap.HotswapCompleteEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.dependency.JavaScript;
import com.vaadin.flow.component.dependency.Uses;
import com.vaadin.flow.component.page.AppShellConfigurator;
import com.vaadin.flow.internal.ReflectionCache;
import com.vaadin.flow.server.AppShellRegistry;
import com.vaadin.flow.server.VaadinService;
import com.vaadin.flow.server.VaadinSession;

import java.io.File;
import java.lang.instrument.ClassDefinition;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.tools.ToolProvider;

import net.bytebuddy.agent.ByteBuddyAgent;

/** Plays the dev server; README tells what it shows. */
public class DevServerStart {

    public static void main(String[] args) throws Exception {
        VaadinService service = new VaadinService();
        AppShellRegistry.getInstance(service.getContext()).setShell(Shell.class);
        VaadinSession session = new VaadinSession();
        ui(service, session, new ShopView());
        ui(service, session, new OtherView());
        // Closed, but still in the session, so print shows it as a closed UI.
        ui(service, session, new ShopView()).close();
        // Created after the UIs, so ComponentUtil's cache already holds the metadata of the
        // unedited ShopView and OtherView.
        JavaScriptHotswapper hotswapper = new JavaScriptHotswapper();
        hotswapper.onInit(service);

        System.out.println("1. Widget drops its runtime script and changes its bundled one");
        // Widget's runtime script goes away and ./widget.js becomes ./widget-v2.js; of the views,
        // only ShopView reaches Widget, through @Uses.
        print(session, hotswap(hotswapper, service, session, Widget.class,
                "@JavaScript(\"./widget-v2.js\") class Widget extends Component {}", true));
        System.out.println("2. Shell gets a second runtime script");
        // The only change is a second runtime script added to the app shell.
        print(session, hotswap(hotswapper, service, session, Shell.class,
                "@JavaScript(\"https://cdn.example.com/shell.js\") "
                        + "@JavaScript(\"https://cdn.example.com/theme.js\") "
                        + "class Shell implements AppShellConfigurator {}", true));
    }

    /** Opens a UI and reads its components' dependencies, as a page load does. */
    static UI ui(VaadinService service, VaadinSession session,
            Component... components) {
        UI ui = new UI();
        ui.add(components);
        session.addUI(ui);
        // The result is dropped; the call only fills the cache, where the metadata read here stays
        // until ReflectionCache.clearAll removes its class.
        Stream.of(components).forEach(
                c -> ComponentUtil.getDependencies(service, c.getClass()));
        return ui;
    }

    /** Redefines {@code type}, then makes the dev server's calls of one hotswap. */
    static HotswapClassSessionEvent hotswap(JavaScriptHotswapper hotswapper,
            VaadinService service, VaadinSession session, Class<?> type,
            String source, boolean redefined) throws Exception {
        redefine(type, source);
        hotswapper.onClassesChange(
                new HotswapClassEvent(service, Set.of(type), redefined));
        HotswapClassSessionEvent event = new HotswapClassSessionEvent(service,
                session, Set.of(type), redefined);
        hotswapper.onClassesChange(event);
        hotswapper.onHotswapComplete(new HotswapCompleteEvent());
        // Cleared only after the hooks, which until now could still get metadata cached from
        // before redefinition; the next lookup rereads the redefined annotations.
        ReflectionCache.clearAll(type);
        return event;
    }

    /** Compiles the edited source in the package of {@code type} and redefines the class. */
    static void redefine(Class<?> type, String source) throws Exception {
        Path dir = Files.createTempDirectory("hotswap");
        // The package clause and wildcard imports let the source name framework types unqualified;
        // Edited.java works as the file name because javac only ties a public class to its file.
        Path file = Files.writeString(dir.resolve("Edited.java"), "package "
                + type.getPackageName() + "; import com.vaadin.flow.component.*;"
                + " import com.vaadin.flow.component.dependency.*;"
                + " import com.vaadin.flow.component.page.*; " + source);
        String classPath = Stream.of(Component.class, type)
                .map(c -> c.getProtectionDomain().getCodeSource().getLocation()
                        .getPath())
                .collect(Collectors.joining(File.pathSeparator));
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp",
                classPath, "-d", dir.toString(), file.toString()) != 0) {
            throw new IllegalStateException("Cannot compile " + type);
        }
        // The class file sits under dir at the binary name with dots as slashes, e.g.
        // com/vaadin/base/devserver/hotswap/impl/Widget.class. Redefinition may change annotations
        // but not fields, methods or supertypes, so edited sources must keep the class's shape.
        ByteBuddyAgent.install().redefineClasses(new ClassDefinition(type,
                Files.readAllBytes(dir.resolve(
                        type.getName().replace('.', '/') + ".class"))));
    }

    /**
     * Lists the session's UIs in opening order, naming each by its first child's class, with
     * "nothing" where the event recorded no update.
     */
    private static void print(VaadinSession session,
            HotswapClassSessionEvent event) {
        for (UI ui : session.getUIs()) {
            System.out.println((ui.isClosing() ? "   closed UI of " : "   UI of ")
                    + ui.getChildren().findFirst().get().getClass().getSimpleName()
                    + ": " + Objects.requireNonNullElse(
                            event.getUIUpdates().get(ui), "nothing"));
        }
    }
}

@JavaScript("https://cdn.example.com/shell.js")
class Shell implements AppShellConfigurator {
}

@JavaScript("https://cdn.example.com/widget.js")
@JavaScript("./widget.js")
class Widget extends Component {
}

@Uses(Widget.class)
class ShopView extends Component {
}

class OtherView extends Component {
}
