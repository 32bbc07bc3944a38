// Stand-in for com.intellij.openapi.roots.ui.configuration.projectRoot.ProjectSdksModel: the SDK list model (plain: the JDK combo box reads the JDK table itself).
package com.intellij.openapi.roots.ui.configuration.projectRoot;

import com.intellij.openapi.project.Project;

public class ProjectSdksModel {
    public ProjectSdksModel() {
    }

    public void reset(Project project) {
    }
}
