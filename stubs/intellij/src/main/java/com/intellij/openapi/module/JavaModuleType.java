// Stand-in for the IntelliJ Platform's JavaModuleType: the Java module type, id "JAVA_MODULE".
package com.intellij.openapi.module;

import com.intellij.ide.util.projectWizard.ModuleBuilder;

public class JavaModuleType extends ModuleType<ModuleBuilder> {
    private static final JavaModuleType INSTANCE = new JavaModuleType();

    JavaModuleType() {
        super("JAVA_MODULE");
    }

    public static ModuleType<?> getModuleType() {
        return INSTANCE;
    }

    @Override
    public ModuleBuilder createModuleBuilder() {
        return new ModuleBuilder(getId()) {
        };
    }
}
