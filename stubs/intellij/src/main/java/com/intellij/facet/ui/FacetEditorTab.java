// Stand-in for the IntelliJ Platform's FacetEditorTab: one settings tab of a facet.
package com.intellij.facet.ui;

import com.intellij.openapi.options.ConfigurationException;

import javax.swing.JComponent;

public abstract class FacetEditorTab {
    public FacetEditorTab() {
    }

    public abstract void apply() throws ConfigurationException;

    public abstract JComponent createComponent();

    public abstract String getDisplayName();

    public abstract boolean isModified();

    public abstract void reset();
}
