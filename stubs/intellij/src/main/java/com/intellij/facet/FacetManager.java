// Stand-in for the IntelliJ Platform's FacetManager: the facets of one module (kept in standin.ModelData.Facets).
package com.intellij.facet;

import com.intellij.openapi.module.Module;

import java.util.ArrayList;
import java.util.List;

import standin.ModelData;

@SuppressWarnings("rawtypes")
public class FacetManager {
    private final Module module;

    FacetManager(Module module) {
        this.module = module;
    }

    public static FacetManager getInstance(Module module) {
        return module.getService(FacetManager.class);
    }

    public <F extends Facet, C extends FacetConfiguration> F createFacet(FacetType<F, C> type, String name, C configuration, Facet underlying) {
        return type.createFacet(module, name, configuration, underlying);
    }

    @SuppressWarnings("unchecked")
    public <F extends Facet> F getFacetByType(FacetTypeId<F> typeId) {
        for (ModelData.FacetEntry e : module.getService(ModelData.Facets.class).facets) {
            if (e.facet().type().typeId().equals(typeId)) return (F) e.facet();
        }
        return null;
    }

    public ModifiableFacetModel createModifiableModel() {
        List<Facet> added = new ArrayList<>();
        // This model only gathers added facets for commit, while the platform's modifiable facet
        // model can also remove facets.
        return new ModifiableFacetModel() {
            @Override
            public void addFacet(Facet facet) {
                added.add(facet);
            }

            @Override
            public void commit() {
                List<ModelData.FacetEntry> facets = module.getService(ModelData.Facets.class).facets;
                for (Facet f : added) facets.add(new ModelData.FacetEntry(f, f.type().id(), f.name()));
                added.clear();
                ModelData.changed();
            }
        };
    }
}
