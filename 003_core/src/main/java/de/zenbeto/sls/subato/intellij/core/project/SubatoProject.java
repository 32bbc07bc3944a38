/*
 * Wraps a root module, its task modules and the root module's state, and reads or creates the
 * facet that marks a module as a task. getTask and hasTask look the facet up by type and build a
 * SubatoTaskContext from its state. createTask attaches a new facet holding the given state.
 * isCompatible compares the plugin version recorded in the state with the running plugin's major
 * version.
 */
package de.zenbeto.sls.subato.intellij.core.project;

import com.google.common.base.Strings;
import com.intellij.facet.FacetManager;
import com.intellij.facet.ModifiableFacetModel;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.vdurmont.semver4j.Semver;
import com.vdurmont.semver4j.SemverException;

import de.zenbeto.sls.subato.intellij.core.common.PluginConstants;
import de.zenbeto.sls.subato.intellij.core.project.facet.SubatoTaskFacet;
import de.zenbeto.sls.subato.intellij.core.project.facet.SubatoTaskFacetConfiguration;
import de.zenbeto.sls.subato.intellij.core.project.facet.SubatoTaskFacetState;
import de.zenbeto.sls.subato.intellij.core.project.facet.SubatoTaskFacetType;

import java.util.List;

/**
 * A Subato project represents the specific project file configurations for working with Subato.
 * This includes the identification of existing task modules and the ability to create new ones.
 *
 */
public class SubatoProject {

  private Module rootModule;
  private List<Module> taskModules;
  private SubatoRootModuleStateComponent.State state;

  public SubatoProject(
      Module rootModule,
      List<Module> taskModules,
      SubatoRootModuleStateComponent.State state
  ) {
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
   * Delegates to getTask, so when a facet exists without state it throws rather than returning
   * false.
   */
  public boolean hasTask(Module module) {
    return getTask(module) != null;
  }

  public SubatoTaskContext getTask(Module module) {
    var facetManager = FacetManager.getInstance(module);
    var facet = facetManager.getFacetByType(SubatoTaskFacetType.SUBATO_FACET_TYPE_ID);
    // When the module has no facet of this type it is not a task, and null is returned.
    if (facet == null) {
      return null;
    } else {
      var state = facet.getConfiguration().getState();
      if (state == null) {
        throw new RuntimeException("state in SubatoFacet is null");
      }
      return new SubatoTaskContext(module, state);
    }
  }

  /**
   * @param state new module state of facet
   */
  public SubatoTaskContext createTask(Module module, SubatoTaskFacetState state) {
    var facetManager = FacetManager.getInstance(module);
    var facetType = SubatoTaskFacetType.findInstance(SubatoTaskFacetType.class);
    // The facet is added through a modifiable model and committed inside a write action, which the
    // platform requires for model changes; the returned context then wraps the same state object
    // that was passed in.
    ModifiableFacetModel model = facetManager.createModifiableModel();

    SubatoTaskFacet facet = facetManager.createFacet(
        facetType,
        facetType.getPresentableName(),
        new SubatoTaskFacetConfiguration(state),
        null
    );

    ApplicationManager.getApplication().runWriteAction(() -> {
      model.addFacet(facet);
      model.commit();
    });

    return new SubatoTaskContext(module, state);
  }

  /**
   * With plugin version 3.0.1, a project at 3.4.2 differs only in minor and is compatible, and one
   * at 2.9.0 differs in major and is not; a missing or unparsable version also gives false.
   */
  public boolean isCompatible() {
    var version = state.getSubatoPluginVersion();
    if (Strings.isNullOrEmpty(version)) {
      return false;
    }
    var pluginVersion = new Semver(PluginConstants.PLUGIN_VERSION);
    try {
      var projectVersion = new Semver(version);
      return !pluginVersion.diff(projectVersion).equals(Semver.VersionDiff.MAJOR);
    } catch (SemverException ex) {
      return false;
    }
  }
}
