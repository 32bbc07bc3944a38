// Stand-in for com.intellij.ide.util.treeView.AbstractTreeNode: a node of a structured tree (value, project, children).
package com.intellij.ide.util.treeView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.project.Project;

import java.util.Collection;

public abstract class AbstractTreeNode<T> {
    private final Project project;
    /**
     * The value is final in this stub, while the platform's node also offers setValue to replace
     * it.
     */
    private final T value;

    public AbstractTreeNode(Project project, T value) {
        this.project = project;
        this.value = value;
    }

    public abstract Collection<? extends AbstractTreeNode<?>> getChildren();

    protected abstract void update(PresentationData presentation);

    public Project getProject() {
        return project;
    }

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Node[" + value + "]";
    }
}
