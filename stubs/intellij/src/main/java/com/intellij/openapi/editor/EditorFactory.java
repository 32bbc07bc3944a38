// Stand-in for the IntelliJ Platform's EditorFactory: creates editors and multicasts document events (the instance is an EditorFactoryImpl).
package com.intellij.openapi.editor;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.event.EditorEventMulticaster;
import com.intellij.openapi.editor.impl.EditorFactoryImpl;
import com.intellij.openapi.project.Project;

public abstract class EditorFactory {
    protected EditorFactory() {
    }

    public static EditorFactory getInstance() {
        return ApplicationManager.getApplication().getService(EditorFactoryImpl.class);
    }

    public abstract Editor createViewer(Document document, Project project);

    public abstract Editor[] getEditors(Document document);

    public abstract EditorEventMulticaster getEventMulticaster();
}
