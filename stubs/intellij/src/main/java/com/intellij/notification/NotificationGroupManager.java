// Stand-in for the IntelliJ Platform's NotificationGroupManager: the groups plugin.xml declares.
package com.intellij.notification;

public interface NotificationGroupManager {

    static NotificationGroupManager getInstance() {
        return standin.Notifications::group;
    }

    NotificationGroup getNotificationGroup(String groupId);
}
