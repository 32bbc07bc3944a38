// Stand-in for com.intellij.ui.content.ContentFactory: creates tool window contents.
package com.intellij.ui.content;

import com.intellij.openapi.application.ApplicationManager;

import javax.swing.JComponent;

import standin.ContentFactoryImpl;

public interface ContentFactory {
    Content createContent(JComponent component, String displayName, boolean isLockable);

    static ContentFactory getInstance() {
        return ApplicationManager.getApplication().getService(ContentFactoryImpl.class);
    }
}
