// Stand-in for the IntelliJ Platform's EditorImpl: an editor of a document, read-only while a viewer.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.colors.ColorKey;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.project.Project;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EditorImpl implements EditorEx {
    private final Document document;
    private final Project project;
    private volatile boolean viewer;
    private final Map<ColorKey, Color> colors = new ConcurrentHashMap<>();
    private final EditorColorsScheme scheme = (key, color) -> {
        if (color == null) colors.remove(key);
        else colors.put(key, color);
    };

    EditorImpl(Document document, Project project, boolean viewer) {
        this.document = document;
        this.project = project;
        this.viewer = viewer;
    }

    @Override
    public EditorColorsScheme getColorsScheme() {
        return scheme;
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
