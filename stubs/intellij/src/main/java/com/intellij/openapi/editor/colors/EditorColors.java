// Stand-in for the IntelliJ Platform's EditorColors: keys of standard editor colours.
package com.intellij.openapi.editor.colors;

public interface EditorColors {
    ColorKey READONLY_FRAGMENT_BACKGROUND_COLOR = new ColorKey("READONLY_FRAGMENT_BACKGROUND_COLOR");
}
