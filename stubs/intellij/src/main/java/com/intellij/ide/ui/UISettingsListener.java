// Stand-in for com.intellij.ide.ui.UISettingsListener: notified when the appearance settings change.
package com.intellij.ide.ui;

import com.intellij.util.messages.Topic;

public interface UISettingsListener {
    Topic<UISettingsListener> TOPIC = Topic.create("UI settings", UISettingsListener.class);

    void uiSettingsChanged(UISettings uiSettings);
}
