// Stand-in for the IntelliJ Platform's RunnerSettings: settings of a program runner for a configuration.
package com.intellij.execution.configurations;

public interface RunnerSettings {
}
