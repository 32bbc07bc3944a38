// Stand-in for the IntelliJ Platform's EditorColorsScheme: the colours an editor uses.
package com.intellij.openapi.editor.colors;

import java.awt.Color;

public interface EditorColorsScheme {
    void setColor(ColorKey key, Color color);
}
