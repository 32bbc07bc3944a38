// Stand-in for the IntelliJ Platform's VFileEvent: base of the file events published on VFS_CHANGES.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public abstract class VFileEvent {
    final VirtualFile file;

    VFileEvent(VirtualFile file) {
        this.file = file;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + file + "]";
    }
}
