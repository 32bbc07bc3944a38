// Stand-in for the IntelliJ Platform's RangeMarker: a range of a document (here: guarded blocks).
package com.intellij.openapi.editor;

public interface RangeMarker {
}
