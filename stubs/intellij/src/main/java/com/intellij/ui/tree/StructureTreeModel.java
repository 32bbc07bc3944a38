// Stand-in for com.intellij.ui.tree.StructureTreeModel: a tree model built (synchronously) from a tree structure.
package com.intellij.ui.tree;

import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.ide.util.treeView.AbstractTreeStructureBase;
import com.intellij.openapi.Disposable;

import java.util.IdentityHashMap;
import java.util.Map;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import standin.TreeNodes;

/** Each row is a DefaultMutableTreeNode whose user object is the structure's element (an AbstractTreeNode). */
public class StructureTreeModel<S extends AbstractTreeStructureBase> extends DefaultTreeModel {
    private final S structure;

    public StructureTreeModel(S structure, Disposable parent) {
        super(new DefaultMutableTreeNode());
        this.structure = structure;
        setRoot(build(structure.getRootElement(), new IdentityHashMap<>()));
    }

    private DefaultMutableTreeNode build(Object element, Map<Object, Boolean> seen) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(element);
        if (element instanceof AbstractTreeNode<?> treeNode && seen.put(element, Boolean.TRUE) == null) {
            for (AbstractTreeNode<?> child : TreeNodes.children(treeNode, structure.getProviders()))
                node.add(build(child, seen));
        }
        return node;
    }
}
