// Stand-in for the IntelliJ Platform's TextEditorProvider: makes the (editable) text editor of a file; plugin subclasses registered in standin.EditorTabs.PROVIDERS may take files over.
package com.intellij.openapi.fileEditor.impl.text;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class TextEditorProvider {
    public TextEditorProvider() {
    }

    public boolean accept(Project project, VirtualFile file) {
        return !file.isDirectory();
    }

    public FileEditor createEditor(Project project, VirtualFile file) {
        Document document = FileDocumentManager.getInstance().getDocument(file);
        EditorImpl editor = (EditorImpl) EditorFactory.getInstance().createViewer(document, project);
        ((EditorEx) editor).setViewer(false);
        return new TextEditorImpl(project, file, this, editor);
    }

    /** The stand-in's default policy is null (no special placement). */
    public FileEditorPolicy getPolicy() {
        return null;
    }
}
