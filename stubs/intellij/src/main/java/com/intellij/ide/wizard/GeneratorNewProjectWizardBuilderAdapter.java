// Stand-in for com.intellij.ide.wizard.GeneratorNewProjectWizardBuilderAdapter: a ModuleBuilder wrapping a generator (run by standin.NewProjectWizardRunner).
package com.intellij.ide.wizard;

import com.intellij.ide.util.projectWizard.ModuleBuilder;

public class GeneratorNewProjectWizardBuilderAdapter extends ModuleBuilder {
    private final GeneratorNewProjectWizard wizard;

    public GeneratorNewProjectWizardBuilderAdapter(GeneratorNewProjectWizard wizard) {
        this.wizard = wizard;
    }

    GeneratorNewProjectWizard wizard() {
        return wizard;
    }
}
