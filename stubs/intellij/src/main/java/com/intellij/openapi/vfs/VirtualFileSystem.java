// Stand-in for the IntelliJ Platform's VirtualFileSystem: the file system a VirtualFile belongs to.
package com.intellij.openapi.vfs;

import java.nio.file.Path;

public abstract class VirtualFileSystem {
    protected VirtualFileSystem() {
    }

    /** The java.nio path of the file, or null when it has none (e.g. an in-memory file). */
    public abstract Path getNioPath(VirtualFile file);
}
