/*
 * After each login, checks on the UI thread whether the consent cache holds consent. If it does
 * not, starts a consent request for the logged-in user. Logout and context changes are ignored.
 */
package de.zenbeto.sls.subato.intellij.core.consent;

import com.intellij.openapi.application.ApplicationManager;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthContext;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthListener;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.LogoutReason;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.SessionExpiredReason;

public class ConsentAuthListener implements AuthListener {

  @Override
  public void afterLogin(AuthContext ctx) {
    ApplicationManager.getApplication().invokeLater(() -> {
      ConsentCache consentCache = ConsentCache.getInstance();
      if(!consentCache.hasConsent()) {
        // A fresh controller per request; it disconnects its UI settings subscription once the
        // user answers.
        var consentController = new ConsentController();
        consentController.tryRequestConsent(ctx.principal().getLoginName());
      }
    });

  }

  @Override
  public void afterLogout(LogoutReason logoutReason, SessionExpiredReason sessionExpiredReason) {

  }

  @Override
  public void contextChanged(AuthContext ctx) {

  }
}
