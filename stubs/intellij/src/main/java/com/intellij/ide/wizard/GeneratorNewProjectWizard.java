// Stand-in for com.intellij.ide.wizard.GeneratorNewProjectWizard: a project generator offered by the new-project wizard.
package com.intellij.ide.wizard;

import com.intellij.ide.util.projectWizard.WizardContext;

import javax.swing.Icon;

public interface GeneratorNewProjectWizard {
    String getId();

    String getName();

    String getDescription();

    Icon getIcon();

    NewProjectWizardStep createStep(WizardContext context);
}
