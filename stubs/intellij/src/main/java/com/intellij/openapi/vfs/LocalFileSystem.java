// Stand-in for the IntelliJ Platform's LocalFileSystem: local disk files over java.nio; refresh compares the disk with what the stand-in VFS last saw and publishes the differences on VFS_CHANGES (standin.Vfs).
package com.intellij.openapi.vfs;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;

import java.io.File;
import java.nio.file.Path;

import standin.LocalFile;
import standin.Vfs;

public class LocalFileSystem extends VirtualFileSystem {
    private static final LocalFileSystem FALLBACK = new LocalFileSystem();

    LocalFileSystem() {
    }

    public static LocalFileSystem getInstance() {
        Application app = ApplicationManager.getApplication();
        return app == null ? FALLBACK : app.getService(LocalFileSystem.class);
    }

    public VirtualFile findFileByIoFile(File file) {
        return Vfs.find(file.toPath());
    }

    /** Synchronous in the stand-in whatever the flag says. */
    public void refresh(boolean asynchronous) {
        Vfs.refresh();
    }

    public VirtualFile refreshAndFindFileByIoFile(File file) {
        Vfs.refresh();
        return Vfs.find(file.toPath());
    }

    @Override
    public Path getNioPath(VirtualFile file) {
        return file instanceof LocalFile ? file.toNioPath() : null;
    }
}
