// Stand-in for the IntelliJ Platform's StdModuleTypes: the standard module types.
package com.intellij.openapi.module;

public final class StdModuleTypes {
    public static final ModuleType<?> JAVA = JavaModuleType.getModuleType();

    private StdModuleTypes() {
    }
}
