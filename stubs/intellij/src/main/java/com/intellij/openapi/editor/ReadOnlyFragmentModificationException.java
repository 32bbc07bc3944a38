// Stand-in for the IntelliJ Platform's ReadOnlyFragmentModificationException: an edit touched a guarded block.
package com.intellij.openapi.editor;

public class ReadOnlyFragmentModificationException extends RuntimeException {
    ReadOnlyFragmentModificationException() {
        super("attempt to modify a read-only fragment");
    }
}
