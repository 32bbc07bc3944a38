// Stand-in for the IntelliJ Platform's ModuleRootManager: the root model (content roots, libraries, SDK) of one module, kept in standin.ModelData.ModuleRoots.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import standin.ModelData;
import standin.Vfs;

public class ModuleRootManager {
    private final Module module;

    ModuleRootManager(Module module) {
        this.module = module;
    }

    public static ModuleRootManager getInstance(Module module) {
        return module.getService(ModuleRootManager.class);
    }

    /** The content roots that exist on disk. */
    public VirtualFile[] getContentRoots() {
        List<VirtualFile> out = new ArrayList<>();
        for (ModelData.Content c : module.getService(ModelData.ModuleRoots.class).contents) {
            VirtualFile f = Vfs.find(Path.of(c.path));
            if (f != null) out.add(f);
        }
        return out.toArray(new VirtualFile[0]);
    }

    /** A working copy of the root model; commit() makes its changes the module's. */
    public ModifiableRootModel getModifiableModel() {
        return new RootModel(module.getService(ModelData.ModuleRoots.class));
    }
}
