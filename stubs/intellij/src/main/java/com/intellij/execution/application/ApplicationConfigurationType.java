// Stand-in for the IntelliJ Platform's ApplicationConfigurationType: the "Application" run configuration type.
package com.intellij.execution.application;

import com.intellij.execution.configurations.ConfigurationFactory;

public class ApplicationConfigurationType {
    private static final ApplicationConfigurationType INSTANCE = new ApplicationConfigurationType();

    /**
     * An empty factory here, unlike the platform's, which creates application configurations; in
     * this stub RunManager.createConfiguration does that regardless.
     */
    private final ConfigurationFactory factory = new ConfigurationFactory() {
    };

    ApplicationConfigurationType() {
    }

    public static ApplicationConfigurationType getInstance() {
        return INSTANCE;
    }

    public ConfigurationFactory[] getConfigurationFactories() {
        return new ConfigurationFactory[]{factory};
    }
}
