// Stand-in for the IntelliJ Platform's ReadonlyFragmentModificationHandler: reacts to a refused edit of a guarded block.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.editor.ReadOnlyFragmentModificationException;

@FunctionalInterface
public interface ReadonlyFragmentModificationHandler {
    void handle(ReadOnlyFragmentModificationException e);
}
