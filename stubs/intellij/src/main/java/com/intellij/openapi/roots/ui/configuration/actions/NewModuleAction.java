// Stand-in for com.intellij.openapi.roots.ui.configuration.actions.NewModuleAction: the IDE's "New Module" (plain: says what it would do).
package com.intellij.openapi.roots.ui.configuration.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.ui.Messages;

/**
 * When run, this action only shows an information message, unlike the platform's New Module
 * action, which opens the New Module wizard.
 */
public class NewModuleAction extends AnAction {
    public NewModuleAction() {
    }

    @Override
    public void update(AnActionEvent e) {
        e.getPresentation().setText("New Module...");
        e.getPresentation().setEnabled(e.getProject() != null);
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        Messages.showInfoMessage("The IDE would now open the New Module wizard to add a module to the project.",
                "New Module");
    }
}
