// Stand-in for the IntelliJ Platform's @Storage annotation: where a component state is kept.
package com.intellij.openapi.components;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Storage {

    String value() default "";
}
