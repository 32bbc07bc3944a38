// Stand-in for the IntelliJ Platform's ExecutionEnvironment: one run of a configuration by a runner.
package com.intellij.execution.runners;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunProfile;

public class ExecutionEnvironment {
    private final long executionId;
    private final RunnerAndConfigurationSettings settings;
    private final ProgramRunner<?> runner;

    ExecutionEnvironment(long executionId, RunnerAndConfigurationSettings settings, ProgramRunner<?> runner) {
        this.executionId = executionId;
        this.settings = settings;
        this.runner = runner;
    }

    public long getExecutionId() {
        return executionId;
    }

    public RunProfile getRunProfile() {
        // Gives null when there are no settings; the platform's environment holds its own run
        // profile and declares it not null.
        return settings == null ? null : settings.getConfiguration();
    }

    public ProgramRunner<?> getRunner() {
        return runner;
    }

    public RunnerAndConfigurationSettings getRunnerAndConfigurationSettings() {
        return settings;
    }
}
