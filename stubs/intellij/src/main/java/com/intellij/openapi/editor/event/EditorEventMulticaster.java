// Stand-in for the IntelliJ Platform's EditorEventMulticaster: delivers the events of all documents.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.Disposable;

public interface EditorEventMulticaster {
    void addDocumentListener(DocumentListener listener, Disposable parentDisposable);
}
