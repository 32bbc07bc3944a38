/*
 * Menu action that logs the current user out manually and confirms it with a notification; it is
 * visible only while a user is authenticated and shows that user's name in its label.
 */
package de.zenbeto.sls.subato.intellij.core.login;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.LogoutReason;

import org.jetbrains.annotations.NotNull;

public class LogoutAction extends AnAction implements DumbAware {

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    AuthService authService = AuthService.getInstance();
    // MANUAL marks a logout the user started; no session-expiry reason applies, so null is passed.
    authService.logOut(LogoutReason.MANUAL, null);
    LoginNotificationService loginNotificationService = LoginNotificationService.getInstance();
    loginNotificationService.notifyLogout();
  }

  @Override
  public void update(@NotNull AnActionEvent event) {
    AuthService authService = AuthService.getInstance();
    event.getPresentation().setEnabledAndVisible(authService.getAuthContext().isAuthenticated());
    // The label is rewritten only when a user is authenticated, because the name comes from the
    // principal; while the action is hidden, the previous text stays.
    if (authService.getAuthContext().isAuthenticated()) {
      String userName = authService.getAuthContext().principal().getName();
      event.getPresentation().setText("Abmelden (%s)".formatted(userName));
    }
  }

}
