/*
 * Holds the task's facet state, which the platform saves through getState and replaces through
 * loadState. It also hands that same state object to the single editor tab it builds, so edits in
 * the tab change the saved state directly.
 */
package de.zenbeto.sls.subato.intellij.core.project.facet;

import com.intellij.facet.FacetConfiguration;
import com.intellij.facet.ui.FacetEditorContext;
import com.intellij.facet.ui.FacetEditorTab;
import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.openapi.components.PersistentStateComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SubatoTaskFacetConfiguration implements FacetConfiguration, PersistentStateComponent<SubatoTaskFacetState> {

    private SubatoTaskFacetState state;

    public SubatoTaskFacetConfiguration(SubatoTaskFacetState state) {
        this.state = state;
    }

    @Override
    public @Nullable SubatoTaskFacetState getState() {
        return state;
    }

    @Override
    public void loadState(@NotNull SubatoTaskFacetState state) {
        this.state = state;
    }


    /**
     * The tab gets the state object held at the moment it is built; a later loadState swaps only
     * this field, so a tab built earlier keeps the object it was given.
     */
    @Override
    public FacetEditorTab @NotNull [] createEditorTabs(FacetEditorContext context, @NotNull FacetValidatorsManager manager) {
        return new FacetEditorTab[]{
                new SubatoTaskFacetEditorTab(this.state, context, manager)
        };
    }
}
