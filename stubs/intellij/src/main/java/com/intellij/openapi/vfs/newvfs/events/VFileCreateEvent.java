// Stand-in for the IntelliJ Platform's VFileCreateEvent: event for a file or directory created.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public class VFileCreateEvent extends VFileEvent {
    VFileCreateEvent(VirtualFile file) {
        super(file);
    }

    public VirtualFile getFile() {
        return file;
    }
}
