package de.zenbeto.sls.subato.intellij.core.login;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the login dialog and prefills the dialog if there is already a username in storage.
 *
 */
public class LoginAction extends AnAction implements DumbAware {

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // Update only reads the auth context, so it can run on a background thread instead of the UI
    // thread.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    // A new model on each invocation, so no error or logging-in state carries over from an earlier
    // dialog.
    LoginController loginController = new LoginController(new LoginModel());
    loginController.requestLogin();
  }

  @Override
  public void update(@NotNull AnActionEvent event) {
    AuthService authService = AuthService.getInstance();
    // Remove if authentication is already valid
    event.getPresentation().setEnabledAndVisible(!authService.getContext().isAuthenticated());
  }
}
