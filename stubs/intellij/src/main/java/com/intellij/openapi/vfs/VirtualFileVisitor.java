// Stand-in for the IntelliJ Platform's VirtualFileVisitor: callback for VfsUtilCore.visitChildrenRecursively.
package com.intellij.openapi.vfs;

public abstract class VirtualFileVisitor<T> {
    public VirtualFileVisitor(Object... options) {
    }

    /** Returns whether the children of a directory should be visited. */
    public boolean visitFile(VirtualFile file) {
        return true;
    }

    public static final class Result {
        static final Result CONTINUE = new Result();

        Result() {
        }
    }
}
