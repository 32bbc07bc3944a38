/*
 * Registers the task facet kind with the platform. It fixes the facet's id and display name,
 * supplies a default configuration that wraps a new state, and builds facets from a given
 * configuration. It offers the facet for modules of every type and sets its icon.
 */
package de.zenbeto.sls.subato.intellij.core.project.facet;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetType;
import com.intellij.facet.FacetTypeId;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SubatoTaskFacetType extends FacetType<SubatoTaskFacet, SubatoTaskFacetConfiguration> {

    /**
     * FACET_ID serves both as the FacetTypeId key and as the string id given to the platform.
     * FACET_NAME is also used as the editor tab title.
     */
    public static final String FACET_ID = "SUBATO_TASK_FACET_ID";
    public static final String FACET_NAME = "Subato Aufgabe";

    public static final FacetTypeId<SubatoTaskFacet> SUBATO_FACET_TYPE_ID = new FacetTypeId<>(FACET_ID);

    public SubatoTaskFacetType() {
        super(SUBATO_FACET_TYPE_ID, FACET_ID, FACET_NAME);
    }

    @Override
    public SubatoTaskFacetConfiguration createDefaultConfiguration() {
        // Each call creates a new state object, so every default configuration starts with its own
        // state.
        return new SubatoTaskFacetConfiguration(new SubatoTaskFacetState());
    }

    @Override
    public SubatoTaskFacet createFacet(@NotNull Module module, String name, @NotNull SubatoTaskFacetConfiguration configuration, @Nullable Facet underlyingFacet) {
        return new SubatoTaskFacet(this, module, name, configuration, underlyingFacet);
    }

    @Override
    public boolean isSuitableModuleType(ModuleType moduleType) {
        // Returning true for any ModuleType lets this facet be added to modules of every kind.
        return true;
    }

    @Override
    public @Nullable Icon getIcon() {
        return AllIcons.Icons.Ide.NextStep;
    }
}
