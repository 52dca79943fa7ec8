// Stand-in for the web framework's annotation: a script that a component or the app shell loads.
package com.vaadin.flow.component.dependency;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Repeatable(JavaScript.Container.class)
public @interface JavaScript {

    String value();

    Type type() default Type.CLASSIC;

    enum Type {
        CLASSIC, MODULE
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface Container {
        JavaScript[] value();
    }
}
