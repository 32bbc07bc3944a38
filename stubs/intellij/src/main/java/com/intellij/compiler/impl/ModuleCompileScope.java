// Stand-in for the IntelliJ Platform's ModuleCompileScope: a compile scope of given modules.
package com.intellij.compiler.impl;

import com.intellij.openapi.compiler.CompileScope;
import com.intellij.openapi.module.Module;

public class ModuleCompileScope implements CompileScope {
    private final Module[] modules;

    ModuleCompileScope(Module[] modules) {
        this.modules = modules.clone();
    }

    public Module[] getAffectedModules() {
        return modules.clone();
    }
}
