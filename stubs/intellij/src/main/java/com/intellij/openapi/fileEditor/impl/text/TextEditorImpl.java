// Stand-in for the IntelliJ Platform's TextEditorImpl: the text editor of a file's tab.
package com.intellij.openapi.fileEditor.impl.text;

import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class TextEditorImpl implements TextEditor {
    private final VirtualFile file;
    private final EditorImpl editor;

    /**
     * Project and provider are ignored in this stub; the platform's TextEditorImpl keeps both.
     */
    public TextEditorImpl(Project project, VirtualFile file, TextEditorProvider provider, EditorImpl editor) {
        this.file = file;
        this.editor = editor;
    }

    @Override
    public EditorEx getEditor() {
        return editor;
    }

    @Override
    public VirtualFile getFile() {
        return file;
    }

    @Override
    public String toString() {
        return "TextEditor of " + file;
    }
}
