// Stand-in for the IntelliJ Platform's DataContext: what an action sees of the place it was invoked from.
package com.intellij.openapi.actionSystem;

public interface DataContext {
}
