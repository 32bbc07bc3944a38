// Stand-in for com.intellij.ide.util.treeView.AbstractTreeStructureBase: a tree structure of AbstractTreeNodes with providers.
package com.intellij.ide.util.treeView;

import com.intellij.ide.projectView.TreeStructureProvider;
import com.intellij.openapi.project.Project;

import java.util.List;

public abstract class AbstractTreeStructureBase {
    /**
     * Ignores the project; the platform's class keeps it in a field.
     */
    protected AbstractTreeStructureBase(Project project) {
    }

    public abstract List<TreeStructureProvider> getProviders();

    public abstract Object getRootElement();

    public abstract void commit();

    public abstract boolean hasSomethingToCommit();
}
