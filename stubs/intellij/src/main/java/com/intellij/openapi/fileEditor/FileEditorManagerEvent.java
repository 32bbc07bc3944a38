// Stand-in for the IntelliJ Platform's FileEditorManagerEvent: the selected editor tab changed.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.vfs.VirtualFile;

public class FileEditorManagerEvent {
    private final VirtualFile newFile;

    FileEditorManagerEvent(FileEditorManager manager, VirtualFile oldFile, VirtualFile newFile) {
        this.newFile = newFile;
    }

    public VirtualFile getNewFile() {
        return newFile;
    }
}
