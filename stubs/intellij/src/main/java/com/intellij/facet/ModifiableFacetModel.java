// Stand-in for the IntelliJ Platform's ModifiableFacetModel: facets to add to a module on commit.
package com.intellij.facet;

@SuppressWarnings("rawtypes")
public interface ModifiableFacetModel {
    void addFacet(Facet facet);

    void commit();
}
