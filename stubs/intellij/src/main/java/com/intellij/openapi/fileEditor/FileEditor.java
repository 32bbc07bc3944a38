// Stand-in for the IntelliJ Platform's FileEditor: an editor tab's content for one file.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.vfs.VirtualFile;

public interface FileEditor {
    VirtualFile getFile();
}
