// Stand-in for com.intellij.openapi.wm.ToolWindowManager: the tool windows registered for a project.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

import javax.swing.SwingUtilities;

import standin.ToolWindows;

public class ToolWindowManager {
    private final Project project;

    ToolWindowManager(Project project) {
        this.project = project;
    }

    public static ToolWindowManager getInstance(Project project) {
        return project.getService(ToolWindowManager.class);
    }

    /** The registered tool window with this id, or null. */
    public ToolWindow getToolWindow(String id) {
        return ToolWindows.get(project, id);
    }

    public void invokeLater(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }
}
