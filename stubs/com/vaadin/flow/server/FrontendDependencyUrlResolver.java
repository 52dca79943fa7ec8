// Stand-in for the web framework's class: tells runtime script URLs from bundled frontend files.
package com.vaadin.flow.server;

import com.vaadin.flow.component.dependency.JavaScript;

import java.util.regex.Pattern;

public final class FrontendDependencyUrlResolver {

    private static final Pattern URL_SCHEME = Pattern
            .compile("^[a-zA-Z][a-zA-Z0-9+.-]*:");

    public static boolean isRuntimeJavaScript(JavaScript javaScript) {
        String value = javaScript.value();
        return value.startsWith("//") || URL_SCHEME.matcher(value).find();
    }
}
