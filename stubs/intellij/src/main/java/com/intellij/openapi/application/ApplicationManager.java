// Stand-in for the IntelliJ Platform's ApplicationManager: the entry point to the stand-in application.
package com.intellij.openapi.application;

public class ApplicationManager {

    public static Application getApplication() {
        return standin.Ide.application();
    }
}
