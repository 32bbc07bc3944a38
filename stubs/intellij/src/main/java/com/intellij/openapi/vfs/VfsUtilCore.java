// Stand-in for the IntelliJ Platform's VfsUtilCore: walks a file tree with a VirtualFileVisitor.
package com.intellij.openapi.vfs;

public class VfsUtilCore {
    VfsUtilCore() {
    }

    /** Visits {@code file}; when the visitor returns true for a directory, its children are visited too. */
    public static VirtualFileVisitor.Result visitChildrenRecursively(VirtualFile file, VirtualFileVisitor<?> visitor) {
        if (visitor.visitFile(file) && file.isDirectory()) {
            for (VirtualFile child : file.getChildren()) visitChildrenRecursively(child, visitor);
        }
        return VirtualFileVisitor.Result.CONTINUE;
    }
}
