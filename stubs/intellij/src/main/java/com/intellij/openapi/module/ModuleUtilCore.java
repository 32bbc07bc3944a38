// Stand-in for the IntelliJ Platform's ModuleUtilCore: finds the module whose content root holds a file.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;

import standin.LocalFile;
import standin.ModelData;

public class ModuleUtilCore {
    ModuleUtilCore() {
    }

    /** The module with the deepest content root containing the file, or null. */
    public static Module findModuleForFile(VirtualFile file, Project project) {
        if (file == null || project == null || !(file instanceof LocalFile local)) return null;
        Path path = local.path();
        Module best = null;
        int bestDepth = -1;
        for (Module m : ModuleManager.getInstance(project).list()) {
            for (ModelData.Content c : m.getService(ModelData.ModuleRoots.class).contents) {
                Path root = Path.of(c.path);
                if (path.startsWith(root) && root.getNameCount() > bestDepth) {
                    best = m;
                    bestDepth = root.getNameCount();
                }
            }
        }
        return best;
    }
}
