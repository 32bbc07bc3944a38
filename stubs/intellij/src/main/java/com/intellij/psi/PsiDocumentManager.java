// Stand-in for the IntelliJ Platform's PsiDocumentManager: PSI is always parsed from current text, so everything is committed.
package com.intellij.psi;

import com.intellij.openapi.project.Project;

public class PsiDocumentManager {
    private final Project project;

    PsiDocumentManager(Project project) {
        this.project = project;
    }

    public static PsiDocumentManager getInstance(Project project) {
        return project.getService(PsiDocumentManager.class);
    }

    public void performWhenAllCommitted(Runnable action) {
        action.run();
    }
}
