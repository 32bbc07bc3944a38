// Stand-in for the IntelliJ Platform's ModifiableRootModel: an editable copy of a module's root model.
package com.intellij.openapi.roots;

import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.vfs.VirtualFile;

public interface ModifiableRootModel {
    <T> T getModuleExtension(Class<T> type);

    ContentEntry addContentEntry(VirtualFile root);

    void commit();

    ContentEntry[] getContentEntries();

    LibraryTable getModuleLibraryTable();

    void inheritSdk();
}
