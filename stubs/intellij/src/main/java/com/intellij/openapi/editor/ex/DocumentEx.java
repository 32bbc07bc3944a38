// Stand-in for the IntelliJ Platform's DocumentEx: a document with its guarded blocks.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.RangeMarker;

import java.util.List;

public interface DocumentEx extends Document {
    List<RangeMarker> getGuardedBlocks();
}
