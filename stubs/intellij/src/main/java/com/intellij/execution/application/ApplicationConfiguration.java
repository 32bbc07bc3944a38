// Stand-in for the IntelliJ Platform's ApplicationConfiguration: runs a main class in a module (its settings live in standin.ModelData.RunConfig).
package com.intellij.execution.application;

import com.intellij.execution.configurations.ModuleRunConfiguration;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;

import standin.ModelData;

public class ApplicationConfiguration implements RunConfiguration, ModuleRunConfiguration {
    private final Project project;
    private final ModelData.RunConfig config;

    /**
     * Package-private and bound to a ModelData.RunConfig, so plugin code cannot construct one
     * here, while the platform's constructors are public and take a name and project.
     */
    ApplicationConfiguration(Project project, ModelData.RunConfig config) {
        this.project = project;
        this.config = config;
    }

    public void setMainClassName(String mainClassName) {
        config.mainClassName = mainClassName;
    }

    public void setModule(Module module) {
        config.moduleName = module == null ? null : module.getName();
    }

    @Override
    public Module[] getModules() {
        Module m = config.moduleName == null ? null : ModuleManager.getInstance(project).findModuleByName(config.moduleName);
        return m == null ? new Module[0] : new Module[]{m};
    }

    @Override
    public String toString() {
        return config.name;
    }
}
