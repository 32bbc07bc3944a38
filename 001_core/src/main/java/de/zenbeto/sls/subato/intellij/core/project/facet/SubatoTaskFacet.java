/*
 * A facet that marks a module as a task and carries its configuration; it adds no behaviour and
 * passes type, module, name, configuration and underlying facet to the platform Facet constructor.
 */
package de.zenbeto.sls.subato.intellij.core.project.facet;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetType;
import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;

public class SubatoTaskFacet extends Facet<SubatoTaskFacetConfiguration> {

    public SubatoTaskFacet(final @NotNull FacetType facetType, @NotNull Module module, @NotNull String name, @NotNull SubatoTaskFacetConfiguration configuration, Facet underlyingFacet) {
        super(facetType, module, name, configuration, underlyingFacet);
    }
}
