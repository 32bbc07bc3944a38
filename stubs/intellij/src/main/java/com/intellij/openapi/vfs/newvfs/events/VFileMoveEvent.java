// Stand-in for the IntelliJ Platform's VFileMoveEvent: event for a file moved to another directory.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

/**
 * Returns the old and new paths exactly as they were passed in, whereas IntelliJ's VFileMoveEvent
 * derives them from the file and its parents.
 */
public class VFileMoveEvent extends VFileEvent {
    private final VirtualFile oldParent;
    private final VirtualFile newParent;
    private final String oldPath;
    private final String newPath;

    VFileMoveEvent(VirtualFile file, VirtualFile oldParent, VirtualFile newParent, String oldPath, String newPath) {
        super(file);
        this.oldParent = oldParent;
        this.newParent = newParent;
        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    public VirtualFile getFile() {
        return file;
    }

    public VirtualFile getNewParent() {
        return newParent;
    }

    public String getNewPath() {
        return newPath;
    }

    public VirtualFile getOldParent() {
        return oldParent;
    }

    public String getOldPath() {
        return oldPath;
    }
}
