/*
 * Runs the import wizard for a project and, only when the user confirms it, passes its single
 * request to the shared ImportTaskManager.
 */
package de.zenbeto.sls.subato.intellij.core.taskimp;

import com.intellij.openapi.project.Project;

import de.zenbeto.sls.subato.intellij.core.taskimp.wizard.ImportWizard;

import java.util.List;

public class ImportTaskController {
    private Project project;

    public ImportTaskController(Project project) {
        this.project = project;
    }

    public void requestImport() {
        ImportWizard wizard = ImportWizard.create(project);
        wizard.show();
        // Cancelling the wizard makes isOK false, so nothing is imported and no request is read.
        if (wizard.isOK()) {
            ImportRequest request = wizard.getRequest();
            ImportTaskManager.getInstance().importTask(project, List.of(request));
        }
    }
}
