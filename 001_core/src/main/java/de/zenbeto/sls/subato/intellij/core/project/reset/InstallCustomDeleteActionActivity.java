/*
 * Runs when a project opens and, only for a compatible Subato project whose configuration enables
 * automated upload, replaces the IDE action registered as "$Delete" with a CustomDeleteAction. Any
 * exception is passed to ErrorAdvice.handleError instead of propagating, and null is returned on
 * every path.
 */
package de.zenbeto.sls.subato.intellij.core.project.reset;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.ProjectActivity;

import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.common.config.ConfigService;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InstallCustomDeleteActionActivity implements ProjectActivity {
  @Override
  public @Nullable Object execute(@NotNull Project project,
      @NotNull Continuation<? super Unit> continuation) {
    try {
      ConfigService configService = ConfigService.getInstance();

      SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
      SubatoProject subatoProject = subatoProjectService.getSubatoProject(project);
      if (subatoProject == null || !subatoProject.isCompatible() || !configService.getConfig()
          .fides().upload().automated()) {
        return null;
      }

      ActionManager actionManager = ActionManager.getInstance();
      // ActionManager is application-wide, so the replacement applies to every open project;
      // CustomDeleteAction checks the project of each event itself.
      actionManager.replaceAction("$Delete", new CustomDeleteAction());
    } catch (Exception ex) {
      ErrorAdvice.handleError(ex);
    }
    return null;
  }
}
