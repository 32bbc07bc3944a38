// Stand-in for the IntelliJ Platform's TextEditor: a file editor showing a text editor.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;

public interface TextEditor extends FileEditor {
    Editor getEditor();
}
