/*
 * Checks, through DevServerStart's helpers, which UIs the JavaScript hotswap plug-in asks to
 * reload and which classes it warns about. Each test opens UIs to cache their dependencies,
 * redefines one class from new source and compares the session event's update map. JUnit builds a
 * fresh instance per test, but class redefinitions and ComponentUtil's cache are static, so each
 * test uses its own component classes.
 */
package com.vaadin.base.devserver.hotswap.impl;

import static com.vaadin.base.devserver.hotswap.UIUpdateStrategy.RELOAD;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vaadin.base.devserver.hotswap.UIUpdateStrategy;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.dependency.JavaScript;
import com.vaadin.flow.component.dependency.Uses;
import com.vaadin.flow.component.page.AppShellConfigurator;
import com.vaadin.flow.server.AppShellRegistry;
import com.vaadin.flow.server.VaadinService;
import com.vaadin.flow.server.VaadinSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JavaScriptHotswapperTest {

    private final VaadinService service = new VaadinService();
    private final VaadinSession session = new VaadinSession();
    private final List<Class<?>> warned = new ArrayList<>();
    /**
     * Overrides the package-private warning hook to record types instead of warning, so tests can
     * assert on them in call order.
     */
    private final JavaScriptHotswapper hotswapper = new JavaScriptHotswapper() {
        @Override
        void warnAboutChangedBundledScripts(Class<?> type) {
            warned.add(type);
        }
    };

    private UI ui(Component... components) {
        return DevServerStart.ui(service, session, components);
    }

    private Map<UI, UIUpdateStrategy> hotswap(Class<?> type, String source)
            throws Exception {
        // Always passes redefined as true; the last test calls DevServerStart directly for false.
        return DevServerStart.hotswap(hotswapper, service, session, type,
                source, true).getUIUpdates();
    }

    @Test
    void removedRuntimeScriptReloadsUIsShowingTheClassASubclassOrAUser()
            throws Exception {
        // ChartPanel inherits Chart's annotation through the superclass walk and Dashboard pulls
        // it in with @Uses, so both count as showing Chart; the Label UI and the closed UI are not
        // expected in the map.
        UI chart = ui(new Chart()), panel = ui(new ChartPanel()),
                dashboard = ui(new Dashboard());
        ui(new Label());
        ui(new Chart()).close();
        String source = "class Chart extends Component {}";
        assertEquals(Map.of(chart, RELOAD, panel, RELOAD, dashboard, RELOAD),
                hotswap(Chart.class, source));
        // The same source again changes nothing since the previous hotswap, so no UI is expected
        // to reload.
        assertEquals(Map.of(), hotswap(Chart.class, source));
    }

    @Test
    void changedAppShellReloadsEveryOpenUIForThatHotswapOnly()
            throws Exception {
        AppShellRegistry.getInstance(service.getContext()).setShell(TestShell.class);
        // The shell is registered before onInit, and this is the only test that calls onInit.
        hotswapper.onInit(service);
        UI first = ui(new Label()), second = ui(new Label());
        ui(new Label()).close();
        String source = "@JavaScript(\"https://cdn.example.com/b.js\") "
                + "class TestShell implements AppShellConfigurator {}";
        assertEquals(Map.of(first, RELOAD, second, RELOAD),
                hotswap(TestShell.class, source));
        assertEquals(Map.of(), hotswap(TestShell.class, source));
    }

    @Test
    void changedBundledScriptWarnsOncePerClassAndReloadsNothing()
            throws Exception {
        ui(new Button(), new IconButton());
        assertEquals(Map.of(), hotswap(Button.class,
                "@JavaScript(\"./button-v2.js\") class Button extends Component {}"));
        // IconButton inherits Button's bundled ./button.js, so it is warned about too; List
        // equality also checks the order of the calls.
        assertEquals(List.of(Button.class, IconButton.class), warned);
    }

    @Test
    void addedRuntimeScriptReloadsNothingWhileChangedTypeReloads()
            throws Exception {
        ui(new Grid());
        UI editor = ui(new Editor());
        // The added //cdn.example.com/extra.js counts as a runtime script because
        // FrontendDependencyUrlResolver treats a leading // like a URL scheme.
        assertEquals(Map.of(), hotswap(Grid.class,
                "@JavaScript(\"https://cdn.example.com/grid.js\") "
                        + "@JavaScript(\"//cdn.example.com/extra.js\") "
                        + "class Grid extends Component {}"));
        // Same URL as before, but the type changes from the default CLASSIC to MODULE, and that
        // alone is expected to reload.
        assertEquals(Map.of(editor, RELOAD), hotswap(Editor.class,
                "@JavaScript(value = \"https://cdn.example.com/editor.js\", "
                        + "type = JavaScript.Type.MODULE) "
                        + "class Editor extends Component {}"));
    }

    @Test
    void classesLoadedForTheFirstTimeChangeNothing() throws Exception {
        ui(new Upload(), new ImageUpload());
        // With redefined false, as for a class loaded the first time, even dropping both Upload
        // scripts is expected to change nothing and warn about nothing.
        assertEquals(Map.of(), DevServerStart.hotswap(hotswapper, service,
                session, Upload.class, "class Upload extends Component {}",
                false).getUIUpdates());
        assertEquals(List.of(), warned);
    }
}

@JavaScript("https://cdn.example.com/chart.js")
class Chart extends Component {
}

class ChartPanel extends Chart {
}

@Uses(Chart.class)
class Dashboard extends Component {
}

class Label extends Component {
}

@JavaScript("https://cdn.example.com/a.js")
class TestShell implements AppShellConfigurator {
}

@JavaScript("./button.js")
class Button extends Component {
}

class IconButton extends Button {
}

@JavaScript("https://cdn.example.com/grid.js")
class Grid extends Component {
}

@JavaScript("https://cdn.example.com/editor.js")
class Editor extends Component {
}

@JavaScript("https://cdn.example.com/upload.js")
@JavaScript("./upload.js")
class Upload extends Component {
}

class ImageUpload extends Upload {
}
