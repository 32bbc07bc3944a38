// Stand-in for com.intellij.openapi.wm.ToolWindowFactory: creates the contents of a registered tool window.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

public interface ToolWindowFactory {
    void createToolWindowContent(Project project, ToolWindow toolWindow);

    default boolean isApplicable(Project project) {
        return true;
    }
}
