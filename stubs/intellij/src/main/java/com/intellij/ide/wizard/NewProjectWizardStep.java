// Stand-in for com.intellij.ide.wizard.NewProjectWizardStep: a step of the new-project wizard (no members used).
package com.intellij.ide.wizard;

public interface NewProjectWizardStep {
}
