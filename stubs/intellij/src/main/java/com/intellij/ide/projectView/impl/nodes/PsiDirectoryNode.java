// Stand-in for com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode: a directory in the project view (value: its VirtualFile).
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import javax.swing.UIManager;

public abstract class PsiDirectoryNode extends ProjectViewNode<Object> {
    protected PsiDirectoryNode(Project project, VirtualFile directory) {
        // The value is the directory's VirtualFile, whereas the platform's node holds a
        // PsiDirectory as its value.
        super(project, directory);
    }

    /** The directory's entries, directories first, each group by name. */
    @Override
    public Collection<? extends AbstractTreeNode<?>> getChildren() {
        VirtualFile dir = getVirtualFile();
        VirtualFile[] entries = dir == null ? null : dir.getChildren();
        if (entries == null) return List.of();
        List<VirtualFile> sorted = new ArrayList<>(Arrays.asList(entries));
        sorted.sort(Comparator.comparing((VirtualFile f) -> !f.isDirectory()).thenComparing(VirtualFile::getName));
        List<AbstractTreeNode<?>> children = new ArrayList<>();
        for (VirtualFile f : sorted) {
            children.add(f.isDirectory() ? new PsiDirectoryNode(getProject(), f) {
            } : new PsiFileNode(getProject(), f) {
            });
        }
        return children;
    }

    @Override
    protected void update(PresentationData presentation) {
        VirtualFile dir = getVirtualFile();
        presentation.setPresentableText(dir == null ? "" : dir.getName());
        presentation.setIcon(UIManager.getIcon("FileView.directoryIcon"));
    }
}
