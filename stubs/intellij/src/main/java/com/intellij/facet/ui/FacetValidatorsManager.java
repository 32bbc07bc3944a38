// Stand-in for the IntelliJ Platform's FacetValidatorsManager: collects the validators of facet editor tabs.
package com.intellij.facet.ui;

import javax.swing.JComponent;

public interface FacetValidatorsManager {
    void registerValidator(FacetEditorValidator validator, JComponent... componentsToWatch);
}
