/*
 * Mutable state behind the login dialog: input values, remember me, messages and the in-progress
 * flag.
 */
package de.zenbeto.sls.subato.intellij.core.login;

/**
 * Every setter returns this, so calls can be chained, as in
 * setLastRemoteError(message).setLoggingIn(false) in LoginController.
 */
public class LoginModel {

  private String username;
  private String password;
  private boolean rememberMe;
  private String contextMessage;
  /**
   * Null means no error is shown; LoginController sets it to null whenever the username or
   * password changes.
   */
  private String lastRemoteError;
  /**
   * True while authentication runs; it is set before the task starts and reset only on failure,
   * because success closes the dialog.
   */
  private boolean loggingIn;

  public LoginModel setUsername(String username) {
    this.username = username;
    return this;
  }

  public LoginModel setPassword(String password) {
    this.password = password;
    return this;
  }

  public LoginModel setRememberMe(boolean rememberMe) {
    this.rememberMe = rememberMe;
    return this;
  }

  public LoginModel setContextMessage(String contextMessage) {
    this.contextMessage = contextMessage;
    return this;
  }

  public LoginModel setLastRemoteError(String lastRemoteError) {
    this.lastRemoteError = lastRemoteError;
    return this;
  }

  public LoginModel setLoggingIn(boolean loggingIn) {
    this.loggingIn = loggingIn;
    return this;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  public boolean isRememberMe() {
    return rememberMe;
  }

  public String getContextMessage() {
    return contextMessage;
  }

  public String getLastRemoteError() {
    return lastRemoteError;
  }

  public boolean isLoggingIn() { return loggingIn; }

}
