/*
 * Event subtype written with type "logout" holding the logout reason and a separate
 * session-expired reason, both copied from the arguments of SessionAuthListener.afterLogout. Both
 * are object references, so either stays null unless set, and toString prints them before the base
 * fields.
 */
package de.zenbeto.sls.subato.intellij.core.fides.event.model;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.LogoutReason;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.SessionExpiredReason;

public class LogoutEvent extends Event {

  private LogoutReason logoutReason;
  private SessionExpiredReason sessionExpiredReason;

  public LogoutReason getLogoutReason() {
    return logoutReason;
  }

  public void setLogoutReason(LogoutReason logoutReason) {
    this.logoutReason = logoutReason;
  }

  public SessionExpiredReason getSessionExpiredReason() {
    return sessionExpiredReason;
  }

  public void setSessionExpiredReason(SessionExpiredReason sessionExpiredReason) {
    this.sessionExpiredReason = sessionExpiredReason;
  }

  @Override
  public String toString(boolean compact) {
    return "LogoutEvent{" +
           "logoutReason=" + logoutReason +
           ", sessionExpiredReason=" + sessionExpiredReason +
           '}'+ " extends " + super.toString(compact);
  }
}
