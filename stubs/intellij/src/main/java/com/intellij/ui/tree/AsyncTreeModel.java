// Stand-in for com.intellij.ui.tree.AsyncTreeModel: here a synchronous view of the wrapped tree model.
package com.intellij.ui.tree;

import com.intellij.openapi.Disposable;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

public class AsyncTreeModel extends DefaultTreeModel {
    public AsyncTreeModel(TreeModel model, Disposable parent) {
        super(model.getRoot() instanceof TreeNode node ? node : new DefaultMutableTreeNode(model.getRoot()));
        model.addTreeModelListener(new TreeModelListener() {
            @Override
            public void treeNodesChanged(TreeModelEvent e) {
                reload();
            }

            @Override
            public void treeNodesInserted(TreeModelEvent e) {
                reload();
            }

            @Override
            public void treeNodesRemoved(TreeModelEvent e) {
                reload();
            }

            @Override
            public void treeStructureChanged(TreeModelEvent e) {
                if (model.getRoot() instanceof TreeNode node && node != getRoot()) setRoot(node);
                else reload();
            }
        });
    }
}
