// Stand-in for com.intellij.ui.treeStructure.Tree: a JTree that shows AbstractTreeNodes with their text and icon.
package com.intellij.ui.treeStructure;

import java.util.List;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import standin.TreeNodes;

public class Tree extends JTree {
    public Tree(TreeModel model) {
        super(model);
        setCellRenderer(TreeNodes.renderer(List.of()));
    }
}
