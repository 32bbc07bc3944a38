// Stand-in for the IntelliJ Platform's ProjectJdkTable: the application's JDKs (standin.Jdks), starting with the running JDK.
package com.intellij.openapi.projectRoots;

import com.intellij.openapi.application.ApplicationManager;

import standin.Jdks;

public class ProjectJdkTable {
    ProjectJdkTable() {
    }

    public static ProjectJdkTable getInstance() {
        return ApplicationManager.getApplication().getService(ProjectJdkTable.class);
    }

    public void addJdk(Sdk sdk) {
        Jdks.add(sdk);
    }

    public Sdk findJdk(String name) {
        return Jdks.find(name);
    }
}
