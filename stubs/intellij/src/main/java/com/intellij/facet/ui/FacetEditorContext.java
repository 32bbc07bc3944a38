// Stand-in for the IntelliJ Platform's FacetEditorContext: context handed to facet editor tabs.
package com.intellij.facet.ui;

public interface FacetEditorContext {
}
