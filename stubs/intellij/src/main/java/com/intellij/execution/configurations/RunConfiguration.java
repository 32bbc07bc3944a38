// Stand-in for the IntelliJ Platform's RunConfiguration: a stored, runnable configuration.
package com.intellij.execution.configurations;

public interface RunConfiguration extends RunProfile {
}
