// Stand-in for com.intellij.ide.projectView.ProjectViewNode: a project view node, usually backed by a file.
package com.intellij.ide.projectView;

import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class ProjectViewNode<V> extends AbstractTreeNode<V> {
    protected ProjectViewNode(Project project, V value) {
        super(project, value);
    }

    /** The node's file: its value when that is a file, else null. */
    public VirtualFile getVirtualFile() {
        return getValue() instanceof VirtualFile file ? file : null;
    }
}
