/*
 * Shows error messages as IDE notifications. notifyError creates an ERROR notification in the
 * group registered under NotificationUtil's Subato group id and hands it to NotificationUtil.show
 * for display.
 */
package de.zenbeto.sls.subato.intellij.core.common;

import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import de.zenbeto.sls.subato.intellij.core.common.util.NotificationUtil;

@Service
public final class CommonNotificationService {

    public static CommonNotificationService getInstance() {
        return ApplicationManager.getApplication()
                .getService(CommonNotificationService.class);
    }

    /**
     * The message text is used as the notification content exactly as given; it is not shortened
     * or altered here.
     */
    public void notifyError(String msg) {
        NotificationUtil.show(
                NotificationGroupManager.getInstance()
                        .getNotificationGroup(NotificationUtil.SUBATO_NOTIFICATIONS_GROUP_ID)
                        .createNotification(msg, NotificationType.ERROR)
        );
    }

}
