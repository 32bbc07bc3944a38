package de.zenbeto.sls.subato.intellij.core.login;

/**
 * The remembered login, stored as JSON by LoginStateService. It holds the username only, never
 * the password.
 */
public class LoginState {

  private String username;

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

}
