// Stand-in for the IntelliJ Platform's ModuleUtil: ModuleUtilCore under its other name.
package com.intellij.openapi.module;

public class ModuleUtil extends ModuleUtilCore {
    ModuleUtil() {
    }
}
