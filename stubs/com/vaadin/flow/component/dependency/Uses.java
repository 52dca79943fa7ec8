// Stand-in for the web framework's annotation: a component class whose dependencies are loaded too.
package com.vaadin.flow.component.dependency;

import com.vaadin.flow.component.Component;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Repeatable(Uses.Container.class)
public @interface Uses {

    Class<? extends Component> value();

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface Container {
        Uses[] value();
    }
}
