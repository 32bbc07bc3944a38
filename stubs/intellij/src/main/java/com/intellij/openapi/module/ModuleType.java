// Stand-in for the IntelliJ Platform's ModuleType: a kind of module, known by its id.
package com.intellij.openapi.module;

import com.intellij.ide.util.projectWizard.ModuleBuilder;

public abstract class ModuleType<T extends ModuleBuilder> {
    private final String id;

    ModuleType(String id) {
        this.id = id;
    }

    public abstract T createModuleBuilder();

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }

    /** A module type whose builder is a plain ModuleBuilder (general modules and unknown ids). */
    static final class Plain extends ModuleType<ModuleBuilder> {
        Plain(String id) {
            super(id);
        }

        @Override
        public ModuleBuilder createModuleBuilder() {
            return new ModuleBuilder(getId()) {
            };
        }
    }
}
