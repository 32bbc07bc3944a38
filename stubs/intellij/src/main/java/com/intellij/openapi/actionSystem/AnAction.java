// Stand-in for the IntelliJ Platform's AnAction.
package com.intellij.openapi.actionSystem;

public abstract class AnAction {

    public AnAction() {
    }

    public abstract void actionPerformed(AnActionEvent e);

    public void update(AnActionEvent e) {
    }

    /**
     * The platform's default is OLD_EDT, not BGT.
     */
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.BGT;
    }
}
