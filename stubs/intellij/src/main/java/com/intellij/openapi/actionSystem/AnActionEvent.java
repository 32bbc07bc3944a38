// Stand-in for the IntelliJ Platform's AnActionEvent: the data context, presentation and project of one action call.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

public class AnActionEvent {

    private final DataContext dataContext;
    private final Presentation presentation;

    AnActionEvent(DataContext dataContext, Presentation presentation) {
        this.dataContext = dataContext;
        this.presentation = presentation;
    }

    public DataContext getDataContext() {
        return dataContext;
    }

    public Presentation getPresentation() {
        return presentation;
    }

    public Project getProject() {
        return (Project) standin.Data.lookup(dataContext, "project");
    }
}
