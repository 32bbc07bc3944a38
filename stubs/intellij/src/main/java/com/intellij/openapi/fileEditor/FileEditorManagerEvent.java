// Stand-in for the IntelliJ Platform's FileEditorManagerEvent: the selected editor tab changed.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.vfs.VirtualFile;

public class FileEditorManagerEvent {
    private final FileEditorManager manager;
    private final VirtualFile oldFile;
    private final VirtualFile newFile;

    FileEditorManagerEvent(FileEditorManager manager, VirtualFile oldFile, VirtualFile newFile) {
        this.manager = manager;
        this.oldFile = oldFile;
        this.newFile = newFile;
    }

    public VirtualFile getNewFile() {
        return newFile;
    }
}
