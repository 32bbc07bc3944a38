// Stand-in for the IntelliJ Platform's DumbService: the stand-in never indexes, so it is always smart.
package com.intellij.openapi.project;

public abstract class DumbService {

    public static DumbService getInstance(Project project) {
        return new DumbService() {
        };
    }

    public void runWhenSmart(Runnable runnable) {
        runnable.run();
    }
}
