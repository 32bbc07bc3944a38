/*
 * Keeps the platform's import-module action but disables it inside a compatible subato project.
 * super.update runs first to compute the default presentation, and the disable is applied
 * afterwards so it takes precedence.
 */
package de.zenbeto.sls.subato.intellij.core.override;

import com.intellij.ide.actions.ImportModuleAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;

import org.jetbrains.annotations.NotNull;

/**
 * Override of import module action to prevent importing the modules in the subato project.
 */
public class SubatoImportModuleAction extends ImportModuleAction {

  @Override
  public void update(@NotNull AnActionEvent event) {
    super.update(event);
    SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
    SubatoProject subatoProject = subatoProjectService.getSubatoProject(event.getProject());
    if (subatoProject != null && subatoProject.isCompatible()) {
      // Only the enabled flag is cleared. Visibility stays as the base action set it, so the entry
      // remains shown but greyed out.
      event.getPresentation().setEnabled(false);
    }
  }
}
