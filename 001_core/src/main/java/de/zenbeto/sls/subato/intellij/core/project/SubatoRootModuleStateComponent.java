/*
 * Persists per-module Subato data in that module's own .iml file under the component name Subato.
 * The platform restores it through loadState and saves whatever getState returns.
 * SubatoProjectBuilder writes the project flag, plugin version and project id into the root
 * module; SubatoProjectService and SubatoProject read them back.
 */
package de.zenbeto.sls.subato.intellij.core.project;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Storage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** State of the project root module **/
@com.intellij.openapi.components.State(
        name = "Subato",
        storages = {
                @Storage("$MODULE_FILE$")
        }
)
public class SubatoRootModuleStateComponent implements PersistentStateComponent<SubatoRootModuleStateComponent.State> {
    // Serialized through its getter and setter pairs. A fresh module has false, null and null, so
    // modules never set up by the builder are not treated as root modules.
    public static class State {
        private boolean isSubatoProject;
        private String subatoPluginVersion;
        private String projectId;

        public boolean isSubatoProject() {
            return isSubatoProject;
        }

        public void setSubatoProject(boolean isSubatoProject) {
            this.isSubatoProject = isSubatoProject;
        }

        public String getSubatoPluginVersion() {
            return subatoPluginVersion;
        }

        public void setSubatoPluginVersion(String subatoPluginVersion) {
            this.subatoPluginVersion = subatoPluginVersion;
        }

        public String getProjectId() {
            return projectId;
        }

        public void setProjectId(String projectId) {
            this.projectId = projectId;
        }
    }

    // Initialized up front so getState returns an object before any state has been loaded.
    private State myState = new State();

    @Override
    public @Nullable State getState() {
        return myState;
    }

    @Override
    public void loadState(@NotNull State state) {
        // Replaces the held object; references obtained earlier through getState keep the old one.
        this.myState = state;
    }
}
