// Stand-in for the IntelliJ Platform's ProjectCloseListener (application-level topic).
package com.intellij.openapi.project;

public interface ProjectCloseListener {

    default void projectClosing(Project project) {
    }
}
