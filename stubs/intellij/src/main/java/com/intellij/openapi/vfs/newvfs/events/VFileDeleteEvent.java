// Stand-in for the IntelliJ Platform's VFileDeleteEvent: event for a file or directory deleted.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public class VFileDeleteEvent extends VFileEvent {
    VFileDeleteEvent(VirtualFile file) {
        super(file);
    }

    public VirtualFile getFile() {
        return file;
    }
}
