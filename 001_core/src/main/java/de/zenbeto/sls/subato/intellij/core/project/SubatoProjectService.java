/*
 * Application-level service that recognizes a Subato project. It scans the project's modules for
 * the first one whose SubatoRootModuleStateComponent is flagged as a Subato project. That module,
 * all remaining modules and its live state are wrapped into a new SubatoProject on every call.
 * Returns null when no module carries the flag.
 */
package de.zenbeto.sls.subato.intellij.core.project;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;

import java.util.Arrays;

@Service
public final class SubatoProjectService {
    public static SubatoProjectService getInstance() {
        return ApplicationManager.getApplication().getService(SubatoProjectService.class);
    }

    public SubatoProject getSubatoProject(Project project) {
        var modules = ModuleManager.getInstance(project).getModules();
        var rootModule = Arrays.stream(modules).filter(this::isSubatoRootModule).findFirst().orElse(null);
        if (rootModule == null) {
            // Is not a Subato project
            return null;
        }
        // only the root module knows the Subato state
        var component = rootModule.getService(SubatoRootModuleStateComponent.class);

        // Task modules keep the order of getModules and include every non-root module, with or
        // without a task facet.
        return new SubatoProject(rootModule, Arrays.stream(modules).filter(m -> !m.equals(rootModule)).toList(), component.getState());
    }

    /**
     * A module without the component or without state is never a root module.
     */
    private boolean isSubatoRootModule(Module module) {
        var component = module.getService(SubatoRootModuleStateComponent.class);
        if (component == null) return false;
        var state = component.getState();
        return state != null && state.isSubatoProject();
    }
}
