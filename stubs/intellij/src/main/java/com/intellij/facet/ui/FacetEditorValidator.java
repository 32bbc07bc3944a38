// Stand-in for the IntelliJ Platform's FacetEditorValidator: checks the input of a facet editor tab.
package com.intellij.facet.ui;

public abstract class FacetEditorValidator {
    public FacetEditorValidator() {
    }

    public abstract ValidationResult check();
}
