// Stand-in for the IntelliJ Platform's JUnitConfiguration: the JUnit run configuration (never created by the stand-in).
package com.intellij.execution.junit;

import com.intellij.execution.configurations.RunConfiguration;

public class JUnitConfiguration implements RunConfiguration {
    JUnitConfiguration() {
    }
}
