package de.zenbeto.sls.subato.intellij.core.fides.upload.trigger;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthContext;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthListener;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.LogoutReason;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.SessionExpiredReason;
import de.zenbeto.sls.subato.intellij.core.common.config.ConfigService;
import de.zenbeto.sls.subato.intellij.core.fides.upload.UploadJobScheduler;

/**
 * Use this class to start an upload job after a login. The upload job is only run if an automatic upload is enabled
 * by user configuration.
 *
 */
public class AuthTriggerListener implements AuthListener {

  @Override
  public void afterLogin(AuthContext ctx) {
    final var configService = ConfigService.getInstance();
    // The setting is read on every login, so turning automatic upload on or off applies at the
    // next login without re-registering this listener.
    if (configService.getConfig().fides().upload().automated()) {
      final var uploadJobScheduler = UploadJobScheduler.getInstance();
      uploadJobScheduler.runUploadJob();
    }
  }

  /**
   * Logout and context changes never start an upload, so these callbacks are empty.
   */
  @Override
  public void afterLogout(LogoutReason logoutReason, SessionExpiredReason sessionExpiredReason) {}

  @Override
  public void contextChanged(AuthContext ctx) {}
}
