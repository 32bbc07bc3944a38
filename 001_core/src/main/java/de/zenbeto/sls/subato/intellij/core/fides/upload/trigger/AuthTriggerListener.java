/*
 * Starts the upload job after each login, but only when the configuration enables automated
 * upload; logout and auth-state changes are accepted and ignored.
 */
package de.zenbeto.sls.subato.intellij.core.fides.upload.trigger;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthContext;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthListener;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.LogoutReason;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.SessionExpiredReason;
import de.zenbeto.sls.subato.intellij.core.common.config.ConfigService;
import de.zenbeto.sls.subato.intellij.core.fides.upload.UploadJobScheduler;

public class AuthTriggerListener implements AuthListener {

  @Override
  public void afterLogin(AuthContext ctx) {
    ConfigService configService = ConfigService.getInstance();

    // The flag is read anew on every login, so a configuration change takes effect at the next
    // login without registering the listener again.
    if (configService.getConfig().fides().upload().automated()) {
      UploadJobScheduler uploadJobScheduler = UploadJobScheduler.getInstance();
      uploadJobScheduler.runUploadJob();
    }
  }

  @Override
  public void afterLogout(LogoutReason logoutReason, SessionExpiredReason sessionExpiredReason) {

  }

  @Override
  public void stateChanged(AuthContext authContext) {

  }
}
