package de.zenbeto.sls.subato.intellij.core.login;

import java.util.EventListener;

/**
 * This listener is used to observe the {@link LoginDialog}.
 *
 */
public interface LoginListener extends EventListener {

  /**
   * Called on invocation of the login button.
   */
  void loginRequested();

  /**
   * Called on invocation on a username change.
   */
  void usernameChanged();

  /**
   * Called on invocation on a password change.
   */
  void passwordChanged();

}
