/*
 * Fires IntelliJ notifications off the caller's thread. It also defines the group ids for ordinary
 * and sticky notifications.
 */
package de.zenbeto.sls.subato.intellij.core.common.util;

import com.intellij.notification.Notification;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

public class NotificationUtil {

    public static final String SUBATO_NOTIFICATIONS_GROUP_ID = "Subato Notifications";

    public static final String SUBATO_STICKY_NOTIFICATIONS_GROUP_ID = "Subato Sticky Notifications";

    public static void show(Notification notification, Project project) {
        // notify runs on a pooled thread, so show returns before the notification is posted and
        // never blocks the caller.
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
            notification.notify(project);
        });
    }

    public static void show(Notification notification) {
        // A null project leaves the notification unbound to any project.
        show(notification, null);
    }

}
