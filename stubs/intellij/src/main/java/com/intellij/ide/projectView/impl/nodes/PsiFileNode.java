// Stand-in for com.intellij.ide.projectView.impl.nodes.PsiFileNode: a file in the project view (value: its VirtualFile).
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;
import java.util.List;
import javax.swing.UIManager;

public abstract class PsiFileNode extends ProjectViewNode<Object> {
    protected PsiFileNode(Project project, VirtualFile file) {
        // The value is the file's VirtualFile, whereas the platform's node holds a PsiFile as its
        // value.
        super(project, file);
    }

    @Override
    public Collection<? extends AbstractTreeNode<?>> getChildren() {
        return List.of();
    }

    @Override
    protected void update(PresentationData presentation) {
        VirtualFile file = getVirtualFile();
        presentation.setPresentableText(file == null ? "" : file.getName());
        presentation.setIcon(UIManager.getIcon("FileView.fileIcon"));
    }
}
