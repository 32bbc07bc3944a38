// Stand-in for com.intellij.ide.projectView.ProjectView: the project view of a project (selects files in it).
package com.intellij.ide.projectView;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import standin.ProjectViewModel;

public class ProjectView {
    private final Project project;

    ProjectView(Project project) {
        this.project = project;
    }

    public static ProjectView getInstance(Project project) {
        return project.getService(ProjectView.class);
    }

    /** Refreshes the launcher's project tree and selects the node of {@code file}. */
    public void select(Object element, VirtualFile file, boolean requestFocus) {
        ProjectViewModel.of(project).select(file, requestFocus);
    }
}
