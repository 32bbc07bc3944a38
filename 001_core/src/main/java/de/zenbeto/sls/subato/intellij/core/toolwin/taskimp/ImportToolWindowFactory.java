package de.zenbeto.sls.subato.intellij.core.toolwin.taskimp;

import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;

import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;

import org.jetbrains.annotations.NotNull;

/**
 * Factory that provides import tool window.
 */
public class ImportToolWindowFactory implements ToolWindowFactory, DumbAware {

  /**
   * Determine if tool window is applicable for project.
   *
   * @param project gen project
   * @return is supported and compatible
   */
  @Override
  public boolean isApplicable(@NotNull Project project) {
    SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
    SubatoProject subatoProject = subatoProjectService.getSubatoProject(project);

    // A project with no Subato project, or an incompatible one, gets no import window. Both the
    // null check and the compatibility check must pass.
    return subatoProject != null && subatoProject.isCompatible();
  }

  /**
   * Initialize tool window.
   *
   * @param project gen project
   * @param toolWindow ide tool window
   */
  @Override
  public void createToolWindowContent(@NotNull Project project,
      @NotNull ToolWindow toolWindow) {
    // The project service owns the window state and the auth subscription, so this factory only
    // hands the window over and keeps no state of its own.
    ImportToolWindowManager toolWindowManager = project.getService(ImportToolWindowManager.class);
    toolWindowManager.fullInitialize(toolWindow);
  }
}
