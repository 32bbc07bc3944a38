// Stand-in for the IntelliJ Platform's ModuleTypeManager: looks module types up by id.
package com.intellij.openapi.module;

import com.intellij.openapi.application.ApplicationManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleTypeManager {
    private final Map<String, ModuleType<?>> types = new ConcurrentHashMap<>();

    ModuleTypeManager() {
        types.put(JavaModuleType.getModuleType().getId(), JavaModuleType.getModuleType());
        types.put(ModuleTypeId.GENERAL_MODULE, new ModuleType.Plain(ModuleTypeId.GENERAL_MODULE));
    }

    public static ModuleTypeManager getInstance() {
        return ApplicationManager.getApplication().getService(ModuleTypeManager.class);
    }

    /** The type with that id; an unknown id gets a plain type of that id. */
    public ModuleType<?> findByID(String id) {
        return types.computeIfAbsent(id, ModuleType.Plain::new);
    }
}
