// Stand-in for the IntelliJ Platform's OpenFileDescriptor: which file of which project to open.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class OpenFileDescriptor {
    final VirtualFile file;

    public OpenFileDescriptor(Project project, VirtualFile file) {
        this.file = file;
    }
}
