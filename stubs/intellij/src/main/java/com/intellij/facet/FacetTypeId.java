// Stand-in for the IntelliJ Platform's FacetTypeId: the typed id of a facet type.
package com.intellij.facet;

@SuppressWarnings("rawtypes")
public final class FacetTypeId<F extends Facet> {
    private final String id;

    public FacetTypeId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FacetTypeId<?> other && other.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
