// Stand-in for com.intellij.ide.util.projectWizard.WizardContext: the context of a new-project wizard run (no members used).
package com.intellij.ide.util.projectWizard;

public class WizardContext {
    protected WizardContext() {
    }
}
