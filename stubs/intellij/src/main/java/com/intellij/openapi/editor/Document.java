// Stand-in for the IntelliJ Platform's Document: the editable text of a file (implementation: standin.DocumentImpl).
package com.intellij.openapi.editor;

public interface Document {
    RangeMarker createGuardedBlock(int startOffset, int endOffset);

    String getText();

    void removeGuardedBlock(RangeMarker block);
}
