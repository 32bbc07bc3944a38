/*
 * Logs the user out through AuthService with reason MANUAL and then shows a logout notification.
 * Its update shows the action only while authenticated and puts the principal's name into the
 * label.
 */
package de.zenbeto.sls.subato.intellij.core.login;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.LogoutReason;

import org.jetbrains.annotations.NotNull;

/**
 * Performs a logout when it is triggered in the UI.
 *
 */
public class LogoutAction extends AnAction implements DumbAware {

  /**
   * BGT makes update run on a background thread, so it only reads the auth context and sets the
   * presentation.
   */
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    AuthService authService = AuthService.getInstance();
    // Null is passed in place of a session-expired reason for this manual logout.
    authService.logout(LogoutReason.MANUAL, null);

    LoginNotificationService loginNotificationService = LoginNotificationService.getInstance();
    loginNotificationService.notifyLogout();
  }

  @Override
  public void update(@NotNull AnActionEvent event) {
    AuthService authService = AuthService.getInstance();
    // Remove if user is not logged in
    event.getPresentation().setEnabledAndVisible(authService.getContext().isAuthenticated());
    // The principal's name is only read while authenticated; otherwise the action is hidden and
    // its label is left unchanged.
    if (authService.getContext().isAuthenticated()) {
      final var userName = authService.getContext().principal().getName();
      event.getPresentation().setText("Abmelden (%s)".formatted(userName));
    }
  }
}
