// Stand-in for the IntelliJ Platform's ProcessHandler: the handle of a started process.
package com.intellij.execution.process;

public abstract class ProcessHandler {
    protected ProcessHandler() {
    }
}
