// Stand-in for the IntelliJ Platform's FacetType: a kind of facet; instances are registered in standin.FacetTypes (from plugin.xml <facetType>).
package com.intellij.facet;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;

import javax.swing.Icon;

import standin.FacetTypes;

@SuppressWarnings("rawtypes")
public abstract class FacetType<F extends Facet, C extends FacetConfiguration> {
    private final FacetTypeId<F> typeId;
    private final String id;
    private final String presentableName;

    public FacetType(FacetTypeId<F> typeId, String stringId, String presentableName) {
        this.typeId = typeId;
        this.id = stringId;
        this.presentableName = presentableName;
        // Building a type registers it under its string id in standin.FacetTypes, while the
        // platform registers facet types as extensions.
        FacetTypes.describe(this, stringId);
    }

    public String getPresentableName() {
        return presentableName;
    }

    public static <T extends FacetType> T findInstance(Class<T> type) {
        return FacetTypes.instanceOf(type);
    }

    public abstract C createDefaultConfiguration();

    public abstract F createFacet(Module module, String name, C configuration, Facet underlyingFacet);

    public abstract Icon getIcon();

    public abstract boolean isSuitableModuleType(ModuleType moduleType);

    FacetTypeId<F> typeId() {
        return typeId;
    }

    String id() {
        return id;
    }
}
