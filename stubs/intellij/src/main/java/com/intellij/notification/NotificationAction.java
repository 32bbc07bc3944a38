// Stand-in for the IntelliJ Platform's NotificationAction: an action offered by a notification.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public abstract class NotificationAction extends AnAction {

    public static NotificationAction createSimple(String text, Runnable action) {
        return new NotificationAction() {
            @Override
            public void actionPerformed(AnActionEvent e) {
                action.run();
            }

            @Override
            public String toString() {
                // Text lives only in toString here, not in the action's presentation.
                return text;
            }
        };
    }
}
