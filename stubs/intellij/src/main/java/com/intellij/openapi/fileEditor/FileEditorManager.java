// Stand-in for the IntelliJ Platform's FileEditorManager: the open editor tabs of a project (kept by standin.EditorTabs, which the stand-in IDE's window shows).
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

import standin.EditorTabs;

public class FileEditorManager {
    private final Project project;

    FileEditorManager(Project project) {
        this.project = project;
    }

    public static FileEditorManager getInstance(Project project) {
        return project.getService(FileEditorManager.class);
    }

    public FileEditor getSelectedEditor() {
        EditorTabs.Tab tab = EditorTabs.of(project).selected();
        return tab == null ? null : tab.editor();
    }

    /** Opens (or selects) the file's tab; returns its text editor, or null when the editor is no text editor. */
    public Editor openTextEditor(OpenFileDescriptor descriptor, boolean focusEditor) {
        FileEditor editor = EditorTabs.of(project).open(descriptor.file, focusEditor);
        return editor instanceof TextEditor t ? t.getEditor() : null;
    }
}
