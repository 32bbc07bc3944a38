/*
 * Action that submits whichever task ActiveTaskManager reports as current for the project, with no
 * need for a selection. update enables it only when a current task exists and login is either not
 * forced by the config or already done. actionPerformed hands that task context to
 * SubmitController and sends any exception to ErrorAdvice.
 */
package de.zenbeto.sls.subato.intellij.core.submit;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.common.config.ConfigService;
import de.zenbeto.sls.subato.intellij.core.editor.ActiveTaskManager;

import org.jetbrains.annotations.NotNull;

public class GlobalSubmitAction extends AnAction implements DumbAware {

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // BGT runs update on a background thread, which suits the service lookups it performs.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    var project = e.getProject();

    // With no project there is no ActiveTaskManager to ask, so the action does nothing.
    if (project == null) {
      return;
    }

    try {
      var activeTaskManager = project.getService(ActiveTaskManager.class);
      var taskContext = activeTaskManager.getCurrentTaskContext();

      var submitController = new SubmitController(taskContext);
      submitController.requestSubmit();
    } catch (Exception ex) {
      // Failures while building or running the controller are reported through ErrorAdvice instead
      // of reaching the platform.
      ErrorAdvice.handleError(ex);
    }
  }

  @Override
  public void update(@NotNull AnActionEvent event) {
    var authService = AuthService.getInstance();
    var isAuthenticated = authService.getAuthContext().isAuthenticated();

    // Stays false when the event has no project, which keeps the action disabled.
    boolean hasActiveTask = false;
    if (event.getProject() != null) {
      var activeTaskManager = event.getProject().getService(ActiveTaskManager.class);
      hasActiveTask = activeTaskManager.getCurrentTaskContext() != null;
    }

    var configService = ConfigService.getInstance();
    // Example: an active task, forceLogin true and no login give false. With forceLogin false the
    // action is enabled even for anonymous users.
    event.getPresentation().setEnabled(hasActiveTask && (!configService.getConfig().forceLogin() || isAuthenticated));
  }

}
