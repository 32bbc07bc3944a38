// Stand-in for the IntelliJ Platform's TextEditorImpl: the text editor of a file's tab.
package com.intellij.openapi.fileEditor.impl.text;

import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TextEditorImpl implements TextEditor {
    private final Project project;
    private final VirtualFile file;
    private final TextEditorProvider provider;
    private final EditorImpl editor;
    private final Map<Key<?>, Object> userData = new ConcurrentHashMap<>();

    public TextEditorImpl(Project project, VirtualFile file, TextEditorProvider provider, EditorImpl editor) {
        this.project = project;
        this.file = file;
        this.provider = provider;
        this.editor = editor;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getUserData(Key<T> key) {
        return (T) userData.get(key);
    }

    public <T> void putUserData(Key<T> key, T value) {
        if (value == null) userData.remove(key);
        else userData.put(key, value);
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
