/*
 * Handles HTTP 401 responses by asking the user to log in and using the login result as the retry
 * decision, allowing one prompt per handler instance.
 */
package de.zenbeto.sls.subato.intellij.core.api.http.auth.guard;

import de.zenbeto.sls.subato.intellij.core.api.http.HttpResponseException;
import de.zenbeto.sls.subato.intellij.core.login.LoginController;
import de.zenbeto.sls.subato.intellij.core.login.LoginModel;

public class UnauthorizedHandler implements RetryHandler {

  /**
   * Set on the first prompt; a second 401 within the same check throws instead of prompting again.
   */
  private boolean retried;

  @Override
  public boolean shouldRetry() {
    if (retried) {
      throw new RuntimeException("Huh? Unauthorized again?");
    }
    retried = true;
    LoginModel model = new LoginModel().setContextMessage("Diese Aktion erfordert eine Anmeldung.");
    LoginController loginController = new LoginController(model);
    return loginController.requestLogin();
  }

  @Override
  public boolean canHandle(Exception ex) {
    if (ex instanceof HttpResponseException e) {
      return e.getStatusCode() == 401;
    }
    return false;
  }
}
