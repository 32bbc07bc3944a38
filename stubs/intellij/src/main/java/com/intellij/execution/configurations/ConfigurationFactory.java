// Stand-in for the IntelliJ Platform's ConfigurationFactory: makes run configurations of one type.
package com.intellij.execution.configurations;

public abstract class ConfigurationFactory {
    protected ConfigurationFactory() {
    }
}
