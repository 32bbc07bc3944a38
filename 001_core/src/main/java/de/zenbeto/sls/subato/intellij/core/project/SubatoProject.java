/*
 * Wraps a Subato project's root module, the project's other modules and the root module's
 * persisted state. Tasks are modules that carry the Subato task facet. getTask reads that facet's
 * state into a SubatoTaskContext, and createTask attaches a new facet under a write action.
 * hasExercise classifies directories by how they sit relative to task module directories.
 * isCompatible compares the stored plugin version with the running one by major version.
 */
package de.zenbeto.sls.subato.intellij.core.project;

import com.google.common.base.Strings;
import com.intellij.facet.FacetManager;
import com.intellij.facet.FacetType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.vdurmont.semver4j.Semver;
import com.vdurmont.semver4j.SemverException;

import de.zenbeto.sls.subato.intellij.core.common.PluginConstants;
import de.zenbeto.sls.subato.intellij.core.project.facet.SubatoTaskFacetConfiguration;
import de.zenbeto.sls.subato.intellij.core.project.facet.SubatoTaskFacetState;
import de.zenbeto.sls.subato.intellij.core.project.facet.SubatoTaskFacetType;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class SubatoProject {

    /***
     * The module which contains the whole Subato project (it's the .iml file inside .idea/modules)
     */
    private Module rootModule;

    /***
     * Tasks are represented as modules inside the project
     */
    private List<Module> taskModules;

    /**
     * The same object the root module's state component returns, so changes made through it are
     * what the component saves; if loadState later replaces the component's object, this reference
     * still points to the old one.
     */
    private SubatoRootModuleStateComponent.State state;

    public SubatoProject(Module rootModule, List<Module> taskModules, SubatoRootModuleStateComponent.State state) {
        this.rootModule = rootModule;
        this.taskModules = taskModules;
        this.state = state;
    }

    public SubatoRootModuleStateComponent.State getState() {
        return state;
    }

    public Module getRootModule() {
        return rootModule;
    }

    public List<Module> getTaskModules() {
        return taskModules;
    }

    /**
     * Goes through getTask, so it throws the same exception when a facet exists but has null
     * state.
     */
    public boolean hasTask(Module module) {
        return getTask(module) != null;
    }

    /**
     * True for a directory that directly holds the directory of a task (a content root or the
     * directory of the module file). The root module's own directories never count, so with the
     * tasks directly in the project folder no directory is an exercise.
     */
    public boolean hasExercise(VirtualFile file) {
        if (!file.isDirectory()) return false;
        var path = file.toNioPath();
        if (directoriesOf(rootModule).contains(path)) return false;
        // Example: a task module with content root /ws/sheet1/task1 makes /ws/sheet1 an exercise,
        // unless /ws/sheet1 is a content root or .iml folder of the root module.
        return taskModules.stream()
                .filter(this::hasTask)
                .flatMap(m -> directoriesOf(m).stream())
                .anyMatch(dir -> path.equals(dir.getParent()));
    }

    /**
     * Content roots plus the .iml folder; the same path can appear twice, which is harmless
     * because callers only test membership.
     */
    private List<Path> directoriesOf(Module module) {
        var directories = new ArrayList<Path>();
        for (var contentRoot : ModuleRootManager.getInstance(module).getContentRoots()) {
            directories.add(contentRoot.toNioPath());
        }
        directories.add(module.getModuleNioFile().getParent());
        return directories;
    }

    /**
     * Returns null for a module without the Subato facet and a fresh context on each call;
     * contexts compare equal by module alone.
     */
    public SubatoTaskContext getTask(Module module) {
        var facetManager = FacetManager.getInstance(module);
        var subatoFacet = facetManager.getFacetByType(SubatoTaskFacetType.SUBATO_FACET_TYPE_ID);
        if (subatoFacet == null) return null;
        var state = subatoFacet.getConfiguration().getState();
        if (state == null) {
            throw new RuntimeException("state in SubatoFacet is null");
        }
        return new SubatoTaskContext(module, state);
    }

    /**
     * The facet is created outside the write action, but adding it and committing the modifiable
     * model change the project model and so happen inside one; the returned context shares the
     * given state object with the new facet configuration.
     */
    public SubatoTaskContext createTask(Module module, SubatoTaskFacetState state) {
        var facetManager = FacetManager.getInstance(module);
        var facetType = FacetType.findInstance(SubatoTaskFacetType.class);
        var facetModel = facetManager.createModifiableModel();
        var subatoFacet = facetManager.createFacet(facetType, facetType.getPresentableName(), new SubatoTaskFacetConfiguration(state), null);
        ApplicationManager.getApplication().runWriteAction(() -> {
            facetModel.addFacet(subatoFacet);
            facetModel.commit();
        });
        return new SubatoTaskContext(module, state);
    }

    /**
     * Missing, empty or unparsable stored versions count as incompatible.
     */
    public boolean isCompatible() {
        var version = state.getSubatoPluginVersion();
        if (Strings.isNullOrEmpty(version)) return false;
        // The same version that SubatoProjectBuilder writes, so new projects always pass this check.
        var currentVersion = new Semver(PluginConstants.PLUGIN_VERSION);
        try {
            var projectVersion = new Semver(version);
            // Any difference other than in the major part passes. Example: running 2.3.0 against
            // stored 2.1.5 gives MINOR, compatible; against stored 1.9.0 gives MAJOR,
            // incompatible.
            return !currentVersion.diff(projectVersion).equals(Semver.VersionDiff.MAJOR);
        } catch(SemverException ex) {
            return false;
        }
    }
}
