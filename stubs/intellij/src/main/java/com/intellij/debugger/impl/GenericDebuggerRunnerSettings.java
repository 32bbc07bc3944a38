// Stand-in for the IntelliJ Platform's GenericDebuggerRunnerSettings: runner settings of a debug run.
package com.intellij.debugger.impl;

import com.intellij.execution.configurations.RunnerSettings;

public class GenericDebuggerRunnerSettings implements RunnerSettings {
    GenericDebuggerRunnerSettings() {
    }
}
