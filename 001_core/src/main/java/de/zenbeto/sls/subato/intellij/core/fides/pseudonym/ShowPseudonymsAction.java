/*
 * IDE action that opens the pseudonym info dialog through a new PseudonymInfoController and routes
 * any exception to ErrorAdvice. update enables it only for an authenticated user in a compatible
 * SubatoProject, using the same check as the key-check and upload actions.
 */
package de.zenbeto.sls.subato.intellij.core.fides.pseudonym;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;

import org.jetbrains.annotations.NotNull;

public class ShowPseudonymsAction extends AnAction implements DumbAware {

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // With BGT, update runs off the UI thread, which is where its auth and project lookups are
    // done.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    try {
      PseudonymInfoController pseudonymInfoController = new PseudonymInfoController();
      pseudonymInfoController.showPseudonymInfo();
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
    // Enabling needs all three conditions: a non-null project, a compatible project and a login.
    event.getPresentation().setEnabled(subatoProject != null && subatoProject.isCompatible() && isAuthenticated);
  }
}
