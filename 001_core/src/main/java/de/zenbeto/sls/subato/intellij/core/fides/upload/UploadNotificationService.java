/*
 * Application-level service that shows an information notification in the Subato notification
 * group, reporting how many events an upload transferred.
 */
package de.zenbeto.sls.subato.intellij.core.fides.upload;

import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import de.zenbeto.sls.subato.intellij.core.common.util.NotificationUtil;

@Service
public final class UploadNotificationService {

  public static UploadNotificationService getInstance() {
    return ApplicationManager.getApplication().getService(UploadNotificationService.class);
  }

  public void notifyUploadCompleted(UploadResult result) {
    // The count is inserted into the German message text; for example, eventsUploaded 12 gives a
    // body that starts with 12 Events.
    NotificationUtil.show(NotificationGroupManager.getInstance()
        .getNotificationGroup(NotificationUtil.SUBATO_NOTIFICATIONS_GROUP_ID)
        .createNotification("Upload abgeschlossen", "%s Events \u00fcbertragen.".formatted(result.eventsUploaded()), NotificationType.INFORMATION)
    );
  }
}
