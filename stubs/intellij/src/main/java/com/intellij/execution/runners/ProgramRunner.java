// Stand-in for the IntelliJ Platform's ProgramRunner: runs or debugs a run profile.
package com.intellij.execution.runners;

import com.intellij.execution.configurations.RunnerSettings;

public interface ProgramRunner<Settings extends RunnerSettings> {
}
