// Stand-in for the IntelliJ Platform's EditorImpl: an editor of a document, read-only while a viewer.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.ex.EditorEx;

public class EditorImpl implements EditorEx {
    private final Document document;
    private volatile boolean viewer;

    EditorImpl(Document document, boolean viewer) {
        this.document = document;
        this.viewer = viewer;
    }

    @Override
    public boolean isViewer() {
        return viewer;
    }

    @Override
    public void setViewer(boolean isViewer) {
        viewer = isViewer;
    }

    @Override
    public String toString() {
        return "Editor of " + document;
    }
}
