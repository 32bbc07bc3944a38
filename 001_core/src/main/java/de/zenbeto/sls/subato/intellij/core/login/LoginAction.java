/*
 * Menu action that opens the login dialog; it is shown only while no user is authenticated.
 */
package de.zenbeto.sls.subato.intellij.core.login;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;

import org.jetbrains.annotations.NotNull;

public class LoginAction extends AnAction implements DumbAware {

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // BGT makes the platform call update on a background thread rather than the UI thread.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    // Each invocation builds a fresh model and controller, so no error text or loading state
    // carries over from an earlier attempt.
    LoginController loginController = new LoginController(new LoginModel());
    loginController.requestLogin();
  }

  @Override
  public void update(@NotNull AnActionEvent event) {
    AuthService authService = AuthService.getInstance();
    event.getPresentation().setEnabledAndVisible(!authService.getAuthContext().isAuthenticated());
  }
}
