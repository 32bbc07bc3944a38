// Stand-in for the IntelliJ Platform's ProjectLocator: guesses the open project a file belongs to.
package com.intellij.openapi.project;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;

import standin.LocalFile;

public class ProjectLocator {
    ProjectLocator() {
    }

    public static ProjectLocator getInstance() {
        return ApplicationManager.getApplication().getService(ProjectLocator.class);
    }

    /** An open project with a module holding the file, else one whose folder holds it, else null. */
    public Project guessProjectForFile(VirtualFile file) {
        if (!(file instanceof LocalFile local)) return null;
        Project[] open = ProjectManager.getInstance().getOpenProjects();
        for (Project p : open) if (ModuleUtilCore.findModuleForFile(file, p) != null) return p;
        for (Project p : open) {
            String base = p.getBasePath();
            if (base != null && local.path().startsWith(Path.of(base).toAbsolutePath().normalize())) return p;
        }
        return null;
    }
}
