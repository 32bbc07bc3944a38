// Stand-in for com.intellij.ide.wizard.RootNewProjectWizardStep: the first step of a chain, holding the wizard context.
package com.intellij.ide.wizard;

import com.intellij.ide.util.projectWizard.WizardContext;

public class RootNewProjectWizardStep implements NewProjectWizardStep {
    public RootNewProjectWizardStep(WizardContext context) {
    }
}
