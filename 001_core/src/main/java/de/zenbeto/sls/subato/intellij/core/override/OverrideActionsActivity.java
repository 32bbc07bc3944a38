package de.zenbeto.sls.subato.intellij.core.override;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.ProjectActivity;

import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Activity to override IntelliJ actions that may be dangerous in subato project.
 */
public class OverrideActionsActivity implements ProjectActivity {
  @Nullable
  @Override
  public Object execute(@NotNull Project project, @NotNull Continuation<? super Unit> continuation) {
    // ActionManager is application-wide, so these replacements also affect other open projects.
    // Each replacement action therefore re-checks its project and falls back to the stock
    // behaviour.
    try {
      SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
      SubatoProject subatoProject = subatoProjectService.getSubatoProject(project);
      if (subatoProject != null && subatoProject.isCompatible()) {
        ActionManager actionManager = ActionManager.getInstance();

        // Override action for deleting files to delete the whole module and to prevent accidentally deleting content
        // root not backed by the module under the hood.
        actionManager.replaceAction("$Delete", new SubatoDeleteAction());

        // Prevent the user from creating or importing a new module in a subato project
        actionManager.replaceAction("NewModule", new SubatoNewModuleAction());
        actionManager.replaceAction("ImportModule", new SubatoImportModuleAction());
      }
    } catch (Exception ex) {
      // Failures are reported here instead of propagating, so project startup continues with the
      // stock actions.
      ErrorAdvice.handleError(ex);
    }
    // Nothing is suspended; the activity completes immediately.
    return null;
  }
}
