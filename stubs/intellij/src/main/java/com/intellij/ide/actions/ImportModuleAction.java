// Stand-in for com.intellij.ide.actions.ImportModuleAction: the IDE's "Import Module" (plain: says what it would do).
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.ui.Messages;

public class ImportModuleAction extends AnAction {
    public ImportModuleAction() {
    }

    @Override
    public void update(AnActionEvent e) {
        e.getPresentation().setText("Import Module...");
        e.getPresentation().setEnabled(e.getProject() != null);
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        Messages.showInfoMessage("The IDE would now ask for a module folder or build file and import it into the project.",
                "Import Module");
    }
}
