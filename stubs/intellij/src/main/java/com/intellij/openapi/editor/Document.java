// Stand-in for the IntelliJ Platform's Document: the editable text of a file (implementation: standin.DocumentImpl).
package com.intellij.openapi.editor;

public interface Document {
    String getText();
}
