// Stand-in for the IntelliJ Platform's EditorEx: an editor whose viewer (read-only) mode can be switched.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;

public interface EditorEx extends Editor {
    void setViewer(boolean isViewer);
}
