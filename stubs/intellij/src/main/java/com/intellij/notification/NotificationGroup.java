// Stand-in for the IntelliJ Platform's NotificationGroup, declared in plugin.xml.
package com.intellij.notification;

public final class NotificationGroup {

    private final String id;
    /**
     * A flag stands in for the platform's display type.
     */
    private final boolean sticky;

    NotificationGroup(String id, boolean sticky) {
        this.id = id;
        this.sticky = sticky;
    }

    public Notification createNotification(String content, NotificationType type) {
        return new Notification(id, "", content, type, sticky);
    }

    public Notification createNotification(String title, String content, NotificationType type) {
        return new Notification(id, title, content, type, sticky);
    }
}
