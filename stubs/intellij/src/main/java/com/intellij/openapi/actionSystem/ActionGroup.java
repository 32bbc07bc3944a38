// Stand-in for the IntelliJ Platform's ActionGroup: an action holding child actions.
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.List;

public abstract class ActionGroup extends AnAction {

    final List<AnAction> children = new ArrayList<>();

    @Override
    public void actionPerformed(AnActionEvent e) {
    }
}
