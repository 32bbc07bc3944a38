/*
 * Application-level service that posts information notifications to the Subato notification group
 * after login and logout.
 */
package de.zenbeto.sls.subato.intellij.core.login;

import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.SubatoPrincipal;
import de.zenbeto.sls.subato.intellij.core.common.util.NotificationUtil;

@Service
final class LoginNotificationService {

  /**
   * Resolved from the application container, so all callers share one instance.
   */
  public static LoginNotificationService getInstance() {
    return ApplicationManager.getApplication().getService(LoginNotificationService.class);
  }

  /**
   * Carries only a title, unlike notifyLogin, which also has a content line.
   */
  public void notifyLogout() {
    NotificationUtil.show(
        NotificationGroupManager.getInstance().getNotificationGroup(NotificationUtil.SUBATO_NOTIFICATIONS_GROUP_ID)
            .createNotification("Erfolgreich abgemeldet", NotificationType.INFORMATION)
    );
  }

  /**
   * The greeting puts the principal's name into the text with formatted, so a principal must be
   * present, as it is right after authenticate succeeds.
   */
  public void notifyLogin(SubatoPrincipal principal) {
    NotificationUtil.show(
        NotificationGroupManager.getInstance().getNotificationGroup(NotificationUtil.SUBATO_NOTIFICATIONS_GROUP_ID)
            .createNotification(
                "Erfolgreich angemeldet",
                "Hallo %s! :)".formatted(principal.getName()),
                NotificationType.INFORMATION
            )
    );
  }

}
