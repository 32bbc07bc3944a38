// Stand-in for the IntelliJ Platform's ProjectManager: the projects open in the stand-in IDE.
package com.intellij.openapi.project;

public abstract class ProjectManager {

    private static final ProjectManager INSTANCE = new ProjectManager() {
    };

    public static ProjectManager getInstance() {
        return INSTANCE;
    }

    public Project[] getOpenProjects() {
        return standin.Ide.openProjects().toArray(new Project[0]);
    }
}
