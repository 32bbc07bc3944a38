// Stand-in for the IntelliJ Platform's RunnerAndConfigurationSettings: a run configuration as the run manager keeps it.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.runners.ProgramRunner;

public interface RunnerAndConfigurationSettings {
    RunConfiguration getConfiguration();

    RunnerSettings getRunnerSettings(ProgramRunner<?> runner);
}
