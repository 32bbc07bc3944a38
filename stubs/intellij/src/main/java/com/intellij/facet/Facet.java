// Stand-in for the IntelliJ Platform's Facet: a typed, named, configured add-on of a module.
package com.intellij.facet;

import com.intellij.openapi.module.Module;

@SuppressWarnings("rawtypes")
public class Facet<C extends FacetConfiguration> {
    private final FacetType type;
    private final Module module;
    private final String name;
    private final C configuration;

    /**
     * underlyingFacet is dropped here, whereas the platform's Facet keeps it and returns it from
     * getUnderlyingFacet.
     */
    public Facet(FacetType facetType, Module module, String name, C configuration, Facet underlyingFacet) {
        this.type = facetType;
        this.module = module;
        this.name = name;
        this.configuration = configuration;
    }

    public C getConfiguration() {
        return configuration;
    }

    FacetType type() {
        return type;
    }

    String name() {
        return name;
    }

    @Override
    public String toString() {
        return "Facet '" + name + "' of " + module;
    }
}
