// Stand-in for the IntelliJ Platform's FileDocumentManagerListener: told when a document was reloaded from disk (application bus topic standin.ListenerTopics.FILE_DOCUMENT_MANAGER).
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.EventListener;

public interface FileDocumentManagerListener extends EventListener {
    default void fileContentReloaded(VirtualFile file, Document document) {
    }
}
