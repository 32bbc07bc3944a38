// Stand-in for the IntelliJ Platform's Module: a module of a project (implementation: standin.ModuleImpl).
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;

public interface Module {
    <T> T getService(Class<T> type);

    /** The module file as a VirtualFile, null while it does not exist on disk. */
    VirtualFile getModuleFile();

    Path getModuleNioFile();

    String getName();

    Project getProject();

    boolean isDisposed();
}
