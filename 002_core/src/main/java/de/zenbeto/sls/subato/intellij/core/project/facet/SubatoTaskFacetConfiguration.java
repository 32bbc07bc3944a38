/*
 * Holds a task's state as facet configuration and saves it as one JSON string inside
 * SubatoTaskFacetState. getState serializes the current SubatoTaskState through JsonService on
 * every call. loadState replaces the held state by parsing that string, or with a fresh
 * SubatoTaskState when no JSON is stored. The editor tab receives whichever state object is held
 * when createEditorTabs runs.
 */
package de.zenbeto.sls.subato.intellij.core.project.facet;

import com.intellij.facet.FacetConfiguration;
import com.intellij.facet.ui.FacetEditorContext;
import com.intellij.facet.ui.FacetEditorTab;
import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.openapi.components.PersistentStateComponent;

import de.zenbeto.sls.subato.intellij.core.common.JsonService;
import de.zenbeto.sls.subato.intellij.core.project.task.state.SubatoTaskState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SubatoTaskFacetConfiguration implements FacetConfiguration, PersistentStateComponent<SubatoTaskFacetState>
{
    /**
     * Not final because loadState swaps in a new object, so a reference taken earlier from
     * getModifiableState keeps pointing at the old state after a load.
     */
    private SubatoTaskState modifiableState;

    public SubatoTaskFacetConfiguration(SubatoTaskState modifiableState)
    {
        this.modifiableState = modifiableState;
    }

    public SubatoTaskState getModifiableState()
    {
        return this.modifiableState;
    }

    @Override
    public @Nullable SubatoTaskFacetState getState()
    {
        var state = new SubatoTaskFacetState();
        var jsonService = JsonService.getInstance();
        state.setStateJson(jsonService.write(modifiableState));
        return state;
    }

    @Override
    public void loadState(@NotNull SubatoTaskFacetState state)
    {
        var jsonService = JsonService.getInstance();
        // A null JSON string, as in a state that was never written, yields an empty
        // SubatoTaskState instead of a parse call.
        if(state.getStateJson() != null)
            modifiableState =  jsonService.parse(state.getStateJson(), SubatoTaskState.class);
        else
            modifiableState = new SubatoTaskState();
    }

    @Override
    public FacetEditorTab @NotNull [] createEditorTabs(FacetEditorContext context,
                                                       FacetValidatorsManager manager) {
        return new FacetEditorTab[]{
                new SubatoTaskFacetEditorTab(modifiableState, context, manager)
        };
    }
}
