// Stand-in for the IntelliJ Platform's VirtualFileManager: holds the application-bus topic of file events.
package com.intellij.openapi.vfs;

import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.util.messages.Topic;

public abstract class VirtualFileManager {
    public static final Topic<BulkFileListener> VFS_CHANGES = Topic.create("VFS changes", BulkFileListener.class);

    VirtualFileManager() {
    }
}
