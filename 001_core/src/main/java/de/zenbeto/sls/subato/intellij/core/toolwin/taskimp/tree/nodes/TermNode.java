/*
 * Root node of the task tree for one term, labelled with the term name, with the course nodes
 * given at construction as its children.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin.taskimp.tree.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;

import de.zenbeto.sls.subato.intellij.core.api.dto.Term;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TermNode extends AbstractTreeNode<Term> {

    private List<CourseNode> courseNodes;

    public TermNode(Project project, @NotNull Term value, List<CourseNode> courseNodes) {
        super(project, value);
        this.courseNodes = courseNodes;
    }

    @NotNull
    @Override
    public Collection<? extends AbstractTreeNode<?>> getChildren() {
        return courseNodes;
    }

    @Override
    protected void update(@NotNull PresentationData presentation) {
        // Unlike the other nodes, this one sets no icon; the root is hidden in the tree anyway.
        presentation.setPresentableText(getValue().name());
    }
}
