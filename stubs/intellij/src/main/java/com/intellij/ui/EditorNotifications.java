// Stand-in for com.intellij.ui.EditorNotifications: asks the launcher to re-collect a file's banners.
package com.intellij.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import standin.EditorNotificationHooks;

public class EditorNotifications {
    private final Project project;

    EditorNotifications(Project project) {
        this.project = project;
    }

    public static EditorNotifications getInstance(Project project) {
        return project.getService(EditorNotifications.class);
    }

    public void updateNotifications(VirtualFile file) {
        EditorNotificationHooks.fireUpdate(project, file);
    }
}
