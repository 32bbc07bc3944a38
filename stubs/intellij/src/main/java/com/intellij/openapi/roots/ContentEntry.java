// Stand-in for the IntelliJ Platform's ContentEntry: a content root of a module with its source folders.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

public interface ContentEntry {
    SourceFolder addSourceFolder(VirtualFile file, boolean isTestSource, String packagePrefix);
}
