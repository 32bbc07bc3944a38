// Stand-in for com.intellij.openapi.wm.ToolWindow: a tool window with its contents and title actions.
package com.intellij.openapi.wm;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.ui.content.ContentManager;

import java.util.List;

public interface ToolWindow {
    ContentManager getContentManager();

    void setTitleActions(List<? extends AnAction> actions);

    void show(Runnable runnable);
}
