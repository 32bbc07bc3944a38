/*
 * Callbacks the login dialog fires for form edits, submit and consent.
 */
package de.zenbeto.sls.subato.intellij.core.login;

import java.util.EventListener;

public interface LoginListener extends EventListener {

  void loginRequested();

  void usernameChanged();

  void passwordChanged();

  void consentRequested();

}
