// Stand-in for the web framework's class: a node of a UI's component tree.
package com.vaadin.flow.component;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/**
 * Flow's Component has no add; containers get it from HasComponents.
 */
public abstract class Component {

    private final List<Component> children = new ArrayList<>();

    public Stream<Component> getChildren() {
        return children.stream();
    }

    public void add(Component... components) {
        children.addAll(Arrays.asList(components));
    }
}
