// Stand-in for the IntelliJ Platform's ProgressManager: runs a task on a pooled thread, its progress shown in the stand-in's status line.
package com.intellij.openapi.progress;

public abstract class ProgressManager {

    private static final ProgressManager INSTANCE = new ProgressManager() {
    };

    public static ProgressManager getInstance() {
        return INSTANCE;
    }

    public void run(Task task) {
        standin.Ide.runTask(task);
    }
}
