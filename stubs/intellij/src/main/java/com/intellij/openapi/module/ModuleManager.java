// Stand-in for the IntelliJ Platform's ModuleManager: the modules of a project, in creation order.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.ModelData;
import standin.ModuleImpl;
import standin.ProjectModelStore;

/**
 * newModule and disposeModule change the module list without asking for a write action in this
 * stub, unlike the IntelliJ Platform, where changing the module model must happen inside a write
 * action.
 */
public class ModuleManager {
    private final Project project;
    private final Map<String, ModuleImpl> modules = new LinkedHashMap<>();

    ModuleManager(Project project) {
        this.project = project;
    }

    public static ModuleManager getInstance(Project project) {
        return project.getService(ModuleManager.class);
    }

    /** Creates a module whose name is the module file name without ".iml"; writes the module file if it is missing. */
    public Module newModule(Path moduleFile, String moduleTypeId) {
        ModuleImpl module;
        ModuleImpl replaced = null;
        synchronized (this) {
            String name = ModuleImpl.moduleName(moduleFile);
            ModuleImpl existing = modules.get(name);
            if (existing != null && existing.getModuleNioFile().equals(moduleFile.toAbsolutePath().normalize())) return existing;
            replaced = existing;
            module = new ModuleImpl(project, moduleFile);
            module.getService(ModelData.ModuleRoots.class).typeId = moduleTypeId;
            modules.remove(name);
            modules.put(name, module);
        }
        if (replaced != null) replaced.dispose();
        if (!Files.exists(module.getModuleNioFile())) ProjectModelStore.saveModule(module);
        ModelData.changed();
        return module;
    }

    public void disposeModule(Module module) {
        synchronized (this) {
            if (modules.get(module.getName()) == module) modules.remove(module.getName());
        }
        if (module instanceof ModuleImpl m) m.dispose();
        ModelData.changed();
    }

    public synchronized Module findModuleByName(String name) {
        return modules.get(name);
    }

    public synchronized Module[] getModules() {
        return new ArrayList<Module>(modules.values()).toArray(new Module[0]);
    }

    synchronized List<Module> list() {
        return new ArrayList<>(modules.values());
    }
}
