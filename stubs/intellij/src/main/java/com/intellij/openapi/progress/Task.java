// Stand-in for the IntelliJ Platform's Task: a titled piece of work run by the ProgressManager.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {

    private final String title;

    Task(Project project, String title) {
        this.title = title;
    }

    public abstract void run(ProgressIndicator indicator);

    public abstract static class Backgroundable extends Task {

        public Backgroundable(Project project, String title, boolean canBeCancelled) {
            super(project, title);
        }

        public Backgroundable(Project project, String title, boolean canBeCancelled, PerformInBackgroundOption option) {
            super(project, title);
        }
    }
}
