/*
 * Registers the solution tool window. It is offered only for projects that the project service
 * knows and marks as compatible, and building its contents is handed to the project's
 * SolutionToolWindowManager. Being DumbAware, the window can also be created while indexing runs.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin.solution;

import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;

import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;

import org.jetbrains.annotations.NotNull;

public class SolutionToolWindowFactory implements ToolWindowFactory, DumbAware {
    @Override
    public boolean isApplicable(@NotNull Project project) {
        SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
        SubatoProject subatoProject = subatoProjectService.getSubatoProject(project);
        return subatoProject != null && subatoProject.isCompatible();
    }

    @Override
    public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {
        SolutionToolWindowManager toolWindowManager = project.getService(SolutionToolWindowManager.class);
        toolWindowManager.fullInitialize(toolWindow);
    }
}
