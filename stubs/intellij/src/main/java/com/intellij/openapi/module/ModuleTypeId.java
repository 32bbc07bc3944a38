// Stand-in for the IntelliJ Platform's ModuleTypeId: ids of the standard module types.
package com.intellij.openapi.module;

public final class ModuleTypeId {
    public static final String GENERAL_MODULE = "GENERAL_MODULE";

    private ModuleTypeId() {
    }
}
