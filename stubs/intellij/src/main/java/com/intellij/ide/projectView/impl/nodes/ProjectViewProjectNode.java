// Stand-in for com.intellij.ide.projectView.impl.nodes.ProjectViewProjectNode: the root node of the project view.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.Collection;
import java.util.List;

public abstract class ProjectViewProjectNode extends ProjectViewNode<Project> {
    protected ProjectViewProjectNode(Project project) {
        super(project, project);
    }

    /** One directory node: the project's base folder. */
    @Override
    public Collection<? extends AbstractTreeNode<?>> getChildren() {
        // Children come only from the project's base path here, not from the module content roots
        // that the platform's root node lists.
        String base = getProject().getBasePath();
        VirtualFile dir = base == null ? null : LocalFileSystem.getInstance().refreshAndFindFileByIoFile(new File(base));
        if (dir == null) return List.of();
        return List.of(new PsiDirectoryNode(getProject(), dir) {
        });
    }

    @Override
    protected void update(PresentationData presentation) {
        presentation.setPresentableText(getProject().getName());
    }
}
