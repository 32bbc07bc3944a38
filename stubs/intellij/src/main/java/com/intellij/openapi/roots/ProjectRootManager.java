// Stand-in for the IntelliJ Platform's ProjectRootManager: the project SDK (its name is kept in standin.ModelData.ProjectRoots).
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

import standin.ModelData;

public class ProjectRootManager {
    private final Project project;

    ProjectRootManager(Project project) {
        this.project = project;
    }

    public static ProjectRootManager getInstance(Project project) {
        return project.getService(ProjectRootManager.class);
    }

    public void setProjectSdk(Sdk sdk) {
        project.getService(ModelData.ProjectRoots.class).sdkName = sdk == null ? null : sdk.getName();
        ModelData.changed();
    }
}
