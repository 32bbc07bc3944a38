package de.zenbeto.sls.subato.intellij.core.api.http.auth.guard;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.SessionExpiredException;
import de.zenbeto.sls.subato.intellij.core.login.LoginController;
import de.zenbeto.sls.subato.intellij.core.login.LoginModel;

public class SessionExpiredHandler implements RetryHandler {

  /**
   * AuthService has already logged the user out, so a new login is the only way to go on.
   */
  @Override
  public boolean shouldRetry() {
    LoginModel model = new LoginModel().setContextMessage("Deine Sitzung ist abgelaufen. Bitte melde dich erneut an.");
    LoginController loginController = new LoginController(model);
    return loginController.requestLogin();
  }

  @Override
  public boolean canHandle(Exception ex) {
    return ex instanceof SessionExpiredException;
  }
}
