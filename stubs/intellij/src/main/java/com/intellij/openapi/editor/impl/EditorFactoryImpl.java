// Stand-in for the IntelliJ Platform's EditorFactoryImpl: creates editors (kept with their document) and owns the document event multicaster.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.event.EditorEventMulticaster;
import com.intellij.openapi.project.Project;

import standin.DocumentImpl;

public class EditorFactoryImpl extends EditorFactory {
    EditorFactoryImpl() {
    }

    @Override
    public Editor createViewer(Document document, Project project) {
        EditorImpl editor = new EditorImpl(document, true);
        // Only DocumentImpl documents remember their editors here; the platform's getEditors finds
        // editors of any document.
        if (document instanceof DocumentImpl d) d.editors.add(editor);
        return editor;
    }

    @Override
    public Editor[] getEditors(Document document) {
        return document instanceof DocumentImpl d ? d.editors.toArray(new Editor[0]) : new Editor[0];
    }

    @Override
    public EditorEventMulticaster getEventMulticaster() {
        return DocumentImpl.MULTICASTER;
    }
}
