// Stand-in for the web framework's class: the root of one browser window.
package com.vaadin.flow.component;

public class UI extends Component {

    private boolean closing;

    public boolean isClosing() {
        return closing;
    }

    public void close() {
        closing = true;
    }
}
