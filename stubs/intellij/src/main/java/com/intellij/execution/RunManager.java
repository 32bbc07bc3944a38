// Stand-in for the IntelliJ Platform's RunManager: the run configurations of a project (kept in standin.ModelData.ProjectRoots; only application configurations exist in the stand-in).
package com.intellij.execution;

import com.intellij.execution.application.ApplicationConfiguration;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.openapi.project.Project;

import standin.ModelData;
import standin.Reflect;

public class RunManager {
    private final Project project;

    RunManager(Project project) {
        this.project = project;
    }

    public static RunManager getInstance(Project project) {
        return project.getService(RunManager.class);
    }

    private ModelData.ProjectRoots data() {
        return project.getService(ModelData.ProjectRoots.class);
    }

    /**
     * The factory argument is ignored: this stub always builds an Application configuration,
     * whereas the platform creates the configuration through the given factory.
     */
    public RunnerAndConfigurationSettings createConfiguration(String name, ConfigurationFactory factory) {
        ModelData.RunConfig config = new ModelData.RunConfig();
        config.name = name;
        config.type = "Application";
        ApplicationConfiguration conf = Reflect.create(ApplicationConfiguration.class, project, config);
        config.settings = new Settings(config, conf);
        return config.settings;
    }

    /** Adds the configuration, replacing one of the same type and name. */
    public void addConfiguration(RunnerAndConfigurationSettings settings) {
        ModelData.RunConfig config = ((Settings) settings).config;
        ModelData.ProjectRoots data = data();
        for (ModelData.RunConfig c : data.runConfigs) {
            if (c != config && c.name.equals(config.name) && c.type.equals(config.type)) {
                data.runConfigs.remove(c);
                if (data.selected == c) data.selected = config;
            }
        }
        if (!data.runConfigs.contains(config)) data.runConfigs.add(config);
        ModelData.changed();
    }

    public RunnerAndConfigurationSettings findConfigurationByName(String name) {
        for (ModelData.RunConfig c : data().runConfigs) if (c.name.equals(name)) return c.settings;
        return null;
    }

    public void removeConfiguration(RunnerAndConfigurationSettings settings) {
        if (settings == null) return;
        ModelData.RunConfig config = ((Settings) settings).config;
        ModelData.ProjectRoots data = data();
        data.runConfigs.remove(config);
        if (data.selected == config) data.selected = null;
        ModelData.changed();
    }

    public void setSelectedConfiguration(RunnerAndConfigurationSettings settings) {
        data().selected = settings == null ? null : ((Settings) settings).config;
        ModelData.changed();
    }

    private record Settings(ModelData.RunConfig config, RunConfiguration configuration) implements RunnerAndConfigurationSettings {
        @Override
        public RunConfiguration getConfiguration() {
            return configuration;
        }

        @Override
        public RunnerSettings getRunnerSettings(ProgramRunner<?> runner) {
            return null;
        }
    }
}
