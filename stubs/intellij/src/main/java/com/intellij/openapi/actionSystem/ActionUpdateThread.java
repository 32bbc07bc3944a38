// Stand-in for the IntelliJ Platform's ActionUpdateThread: the stand-in updates actions on the EDT whatever is chosen.
package com.intellij.openapi.actionSystem;

public enum ActionUpdateThread {
    BGT
}
