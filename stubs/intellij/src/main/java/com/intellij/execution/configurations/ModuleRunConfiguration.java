// Stand-in for the IntelliJ Platform's ModuleRunConfiguration: a run profile bound to modules.
package com.intellij.execution.configurations;

import com.intellij.openapi.module.Module;

public interface ModuleRunConfiguration extends RunProfile {
    Module[] getModules();
}
