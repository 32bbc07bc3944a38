// Stand-in for the IntelliJ Platform's Editor: a view of a document.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.EditorColorsScheme;

public interface Editor {
    EditorColorsScheme getColorsScheme();

    /** A viewer shows the document read-only. */
    boolean isViewer();
}
