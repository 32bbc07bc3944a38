// Stand-in for the IntelliJ Platform's EditorActionManager: holds the per-document handler of edits that touch guarded blocks.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;

import standin.DocumentImpl;

public class EditorActionManager {
    EditorActionManager() {
    }

    public static EditorActionManager getInstance() {
        return ApplicationManager.getApplication().getService(EditorActionManager.class);
    }

    /** Sets the handler for the document and returns the previous one. */
    public ReadonlyFragmentModificationHandler setReadonlyFragmentModificationHandler(Document document, ReadonlyFragmentModificationHandler handler) {
        return document instanceof DocumentImpl d ? d.setReadonlyHandler(handler) : null;
    }
}
