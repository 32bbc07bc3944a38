// Stand-in for the IntelliJ Platform's ColorKey: names a colour (other packages create one with standin.Reflect.create(ColorKey.class, "NAME")).
package com.intellij.openapi.editor.colors;

public final class ColorKey {
    private final String name;

    ColorKey(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
