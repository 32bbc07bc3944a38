// Stand-in for com.intellij.ide.util.projectWizard.ModuleBuilder: creates a module (file path and type kept for UIWizardUtil).
package com.intellij.ide.util.projectWizard;

public abstract class ModuleBuilder {
    private final String moduleTypeId;
    private String moduleFilePath;

    protected ModuleBuilder() {
        this(null);
    }

    /** {@code moduleTypeId}: the type of the modules this builder creates (null: general module). */
    protected ModuleBuilder(String moduleTypeId) {
        this.moduleTypeId = moduleTypeId;
    }

    public void setModuleFilePath(String path) {
        moduleFilePath = path;
    }
}
