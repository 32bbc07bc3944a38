// Stand-in internals: presents AbstractTreeNodes (update, decorators), applies tree structure providers, renders tree rows.
package standin;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ProjectViewNodeDecorator;
import com.intellij.ide.projectView.TreeStructureProvider;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public final class TreeNodes {
    /** The settings handed to tree structure providers. */
    public static final ViewSettings SETTINGS = new ViewSettings() {
    };

    private TreeNodes() {
    }

    /** What a node shows: its own update, then (for project view nodes) each decorator. */
    public record Shown(String text, Icon icon) {
    }

    public static Shown present(AbstractTreeNode<?> node, List<ProjectViewNodeDecorator> decorators) {
        PresentationData data = new PresentationData() {
        };
        try {
            Reflect.call(node, "update", data);
            if (node instanceof ProjectViewNode<?> pvn)
                for (ProjectViewNodeDecorator d : decorators) d.decorate(pvn, data);
        } catch (RuntimeException e) {
            System.err.println("[tree] presenting " + node + " failed: " + e);
        }
        // Only the presentable text and icon are read back. Coloured text fragments and a location
        // string that a node or decorator sets are not shown, whereas IntelliJ's project view
        // renders those as well.
        String text = Reflect.get(data, "presentableText");
        Icon icon = Reflect.get(data, "icon");
        return new Shown(text == null ? String.valueOf(node.getValue()) : text, icon);
    }

    /** The node's children passed through each provider in turn (a failing provider is skipped). */
    public static List<AbstractTreeNode<?>> children(AbstractTreeNode<?> node, List<TreeStructureProvider> providers) {
        Collection<? extends AbstractTreeNode<?>> own = node.getChildren();
        Collection<AbstractTreeNode<?>> children = own == null ? new ArrayList<>() : new ArrayList<>(own);
        for (TreeStructureProvider p : providers) {
            try {
                Collection<AbstractTreeNode<?>> modified = p.modify(node, children, SETTINGS);
                if (modified != null) children = modified;
            } catch (RuntimeException e) {
                System.err.println("[tree] provider " + p.getClass().getName() + " failed: " + e);
            }
        }
        return new ArrayList<>(children);
    }

    /** Renders AbstractTreeNodes (also inside DefaultMutableTreeNodes) with their text and icon. */
    public static TreeCellRenderer renderer(List<ProjectViewNodeDecorator> decorators) {
        return new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                          boolean leaf, int row, boolean focused) {
                Object node = value instanceof DefaultMutableTreeNode m ? m.getUserObject() : value;
                if (!(node instanceof AbstractTreeNode<?> n))
                    return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, focused);
                Shown shown = present(n, decorators);
                super.getTreeCellRendererComponent(tree, shown.text(), selected, expanded, leaf, row, focused);
                if (shown.icon() != null) setIcon(shown.icon());
                return this;
            }
        };
    }
}
