// Stand-in for the IntelliJ Platform's VFileContentChangeEvent: event for a file or directory whose content changed.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public class VFileContentChangeEvent extends VFileEvent {
    VFileContentChangeEvent(VirtualFile file) {
        super(file);
    }

    public VirtualFile getFile() {
        return file;
    }
}
