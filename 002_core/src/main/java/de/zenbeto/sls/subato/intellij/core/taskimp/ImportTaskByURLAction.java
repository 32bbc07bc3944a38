/*
 * The action hands importing to a fresh ImportTaskController for the event's project and is
 * enabled only while the user is authenticated.
 */
package de.zenbeto.sls.subato.intellij.core.taskimp;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;

import org.jetbrains.annotations.NotNull;

/**
 * Eine Aktion, um die Aufgabenimport-Funktionalität des Systems auszulösen.
 */
public class ImportTaskByURLAction extends AnAction implements DumbAware {

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // BGT keeps the authentication lookup in update off the UI thread.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    try {
      // A new controller is created for each invocation, so no state carries over between imports.
      ImportTaskController importTaskController = new ImportTaskController(e.getProject());
      importTaskController.requestImport();
    } catch (Exception ex) {
      // Any exception from creating the controller or requesting the import goes to ErrorAdvice
      // instead of escaping the action.
      ErrorAdvice.handleError(ex);
    }
  }

  @Override
  public void update(@NotNull AnActionEvent event) {
    AuthService authService = AuthService.getInstance();
    boolean isAuthenticated = authService.getContext().isAuthenticated();
    event.getPresentation().setEnabled(isAuthenticated);
  }
}
