/*
 * IDE action that opens the key-check dialog through a new KeycheckController and passes any
 * exception from it to ErrorAdvice. The action is enabled only when a user is authenticated and
 * the current project resolves to a compatible SubatoProject.
 */
package de.zenbeto.sls.subato.intellij.core.fides.keycheck;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;

import org.jetbrains.annotations.NotNull;

public class KeycheckAction extends AnAction implements DumbAware {

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // BGT makes the platform call update on a background thread, so the auth and project lookups
    // there do not block the UI thread.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    try {
      KeycheckController controller = new KeycheckController();
      controller.showKeycheck();
    } catch (Exception ex) {
      ErrorAdvice.handleError(ex);
    }
  }

  @Override
  public void update(@NotNull AnActionEvent event) {
    AuthService authService = AuthService.getInstance();
    var isAuthenticated = authService.getAuthContext().isAuthenticated();
    SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
    SubatoProject subatoProject = subatoProjectService.getSubatoProject(event.getProject());
    // A null project lookup, an incompatible project or a missing login each leave the action
    // disabled; a null project short-circuits before isCompatible is called.
    event.getPresentation().setEnabled(subatoProject != null && subatoProject.isCompatible() && isAuthenticated);
  }
}
