// Stand-in for the IntelliJ Platform's CompilerModuleExtension: compiler output settings of a root model.
package com.intellij.openapi.roots;

import standin.ModelData;

public class CompilerModuleExtension {
    private final ModelData.ModuleRoots model;

    CompilerModuleExtension(ModelData.ModuleRoots model) {
        this.model = model;
    }

    public void setExcludeOutput(boolean exclude) {
        model.excludeOutput = exclude;
    }
}
