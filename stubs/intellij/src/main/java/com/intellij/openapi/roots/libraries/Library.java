// Stand-in for the IntelliJ Platform's Library: a set of jars (module library).
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.vfs.VirtualFile;

public interface Library {
    Library.ModifiableModel getModifiableModel();

    interface ModifiableModel {
        void addJarDirectory(VirtualFile dir, boolean recursive);

        void commit();
    }
}
