package de.zenbeto.sls.subato.intellij.core.login;

import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthContext;
import de.zenbeto.sls.subato.intellij.core.common.util.NotificationUtil;

/**
 * Service for triggering notifications after login or logout actions.
 *
 */
@Service
final class LoginNotificationService {

  /**
   * Returns the login notification service.
   *
   * @return the login notification service
   */
  public static LoginNotificationService getInstance() {
    // Application-level service, so every caller gets the same instance.
    return ApplicationManager.getApplication().getService(LoginNotificationService.class);
  }

  /**
   * Notifies clients that a logout (successful) was performed.
   */
  public void notifyLogout() {
    // The id must match a notification group registered for the plugin, because it is looked up by
    // this name.
    NotificationUtil.show(
        NotificationGroupManager.getInstance().getNotificationGroup(NotificationUtil.SUBATO_NOTIFICATIONS_GROUP_ID)
        .createNotification("Erfolgreich abgemeldet", NotificationType.INFORMATION)
    );
  }

  /**
   * Notifies clients about a login (successful authentication) that was performed.
   *
   * @param ctx the auth context returned by authentication
   */
  public void notifyLogin(AuthContext ctx) {
    NotificationUtil.show(
        NotificationGroupManager.getInstance().getNotificationGroup(NotificationUtil.SUBATO_NOTIFICATIONS_GROUP_ID)
            .createNotification(
                "Erfolgreich angemeldet", "Hallo %s! :)".formatted(ctx.principal().getName()),
                NotificationType.INFORMATION)
    );
  }

}
