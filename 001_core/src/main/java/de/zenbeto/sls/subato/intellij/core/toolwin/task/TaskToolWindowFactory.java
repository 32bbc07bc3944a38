/*
 * Registers the task tool window, which appears only for projects the project service finds and
 * reports as compatible. Filling its content is delegated to the project-level manager service.
 * DumbAware lets it work while indexing runs.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin.task;

import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;

import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;

import org.jetbrains.annotations.NotNull;

public class TaskToolWindowFactory implements ToolWindowFactory, DumbAware {
    @Override
    public boolean isApplicable(@NotNull Project project) {
        SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
        SubatoProject subatoProject = subatoProjectService.getSubatoProject(project);
        // A null project lookup or an incompatible project keeps the tool window from appearing.
        return subatoProject != null && subatoProject.isCompatible();
    }

    @Override
    public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {
        TaskToolWindowManager toolWindowManager = project.getService(TaskToolWindowManager.class);
        // The manager keeps the window and its listeners for later rebuilds.
        toolWindowManager.fullInitialize(toolWindow);
    }
}
