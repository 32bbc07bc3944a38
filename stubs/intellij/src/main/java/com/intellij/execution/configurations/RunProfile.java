// Stand-in for the IntelliJ Platform's RunProfile: something that can be run.
package com.intellij.execution.configurations;

public interface RunProfile {
}
