// Stand-in for com.intellij.ide.wizard.AbstractNewProjectWizardStep: a step with its own form rows and project setup.
package com.intellij.ide.wizard;

import com.intellij.openapi.project.Project;
import com.intellij.ui.dsl.builder.Panel;

public abstract class AbstractNewProjectWizardStep implements NewProjectWizardStep {
    public AbstractNewProjectWizardStep(NewProjectWizardStep parent) {
    }

    /** Adds the step's rows to the wizard form (none by default). */
    public void setupUI(Panel builder) {
    }

    /** Sets up the created project (nothing by default). */
    public void setupProject(Project project) {
    }
}
