// Stand-in for the IntelliJ Platform's Notification: shown in the stand-in IDE's log and on standard output.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

public class Notification {

    private final String groupId;
    private final String title;
    private final String content;
    private final NotificationType type;
    private final boolean sticky;
    private final List<AnAction> actions = new ArrayList<>();

    /**
     * Package-private here; the platform's Notification can be built directly through a public
     * constructor.
     */
    Notification(String groupId, String title, String content, NotificationType type, boolean sticky) {
        this.groupId = groupId;
        this.title = title;
        this.content = content;
        this.type = type;
        this.sticky = sticky;
    }

    public Notification addAction(AnAction action) {
        actions.add(action);
        return this;
    }

    public void notify(Project project) {
        standin.Notifications.show(this, project);
    }
}
