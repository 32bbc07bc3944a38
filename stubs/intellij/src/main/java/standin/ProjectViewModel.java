// Stand-in internals: the project view tree of a project folder (directory/file nodes, tree structure providers, decorators) for a JTree.
package standin;

import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ProjectViewNodeDecorator;
import com.intellij.ide.projectView.TreeStructureProvider;
import com.intellij.ide.projectView.impl.nodes.ProjectViewProjectNode;
import com.intellij.ide.projectView.impl.nodes.PsiFileNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Per-project service. The plugin.xml reader fills {@link #TREE_STRUCTURE_PROVIDERS} and
 * {@link #NODE_DECORATORS}; the launcher calls {@link #install(JTree)} once and {@link #refresh()}
 * after file changes, and reads the selection with {@link #selectedItems()} for SELECTED_ITEMS.
 * The root is the project node; its child is the base folder; every node's children pass through
 * the providers (computed on first use, cached until refresh).
 */
public final class ProjectViewModel implements TreeModel {
    public static final List<TreeStructureProvider> TREE_STRUCTURE_PROVIDERS = new CopyOnWriteArrayList<>();
    public static final List<ProjectViewNodeDecorator> NODE_DECORATORS = new CopyOnWriteArrayList<>();

    private final Project project;
    private final List<TreeModelListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<AbstractTreeNode<?>, List<AbstractTreeNode<?>>> children = new IdentityHashMap<>();
    private AbstractTreeNode<?> root;
    private JTree tree;

    ProjectViewModel(Project project) {
        this.project = project;
        root = newRoot();
    }

    public static ProjectViewModel of(Project project) {
        return project.getService(ProjectViewModel.class);
    }

    /** Shows this model in the tree, with the node texts and icons (decorated). */
    public void install(JTree tree) {
        this.tree = tree;
        tree.setModel(this);
        tree.setRootVisible(true);
        tree.setCellRenderer(TreeNodes.renderer(NODE_DECORATORS));
        tree.expandRow(0);
        tree.expandRow(1);
    }

    /** Re-reads the folder and re-asks the providers, keeping expanded folders expanded. */
    public void refresh() {
        onEdt(() -> {
            List<Path> expanded = new ArrayList<>();
            if (tree != null) {
                for (int row = 0; row < tree.getRowCount(); row++) {
                    TreePath path = tree.getPathForRow(row);
                    if (tree.isExpanded(path)) {
                        Path p = pathOf(path.getLastPathComponent());
                        if (p != null) expanded.add(p);
                    }
                }
            }
            synchronized (this) {
                children.clear();
                root = newRoot();
            }
            TreeModelEvent event = new TreeModelEvent(this, new Object[]{root});
            for (TreeModelListener l : listeners) l.treeStructureChanged(event);
            if (tree != null) {
                tree.expandRow(0);
                for (Path p : expanded) {
                    TreePath path = find(p);
                    if (path != null) tree.expandPath(path);
                }
            }
        });
    }

    /** Refreshes, then selects (and shows) the deepest node on the way to {@code file}. */
    public void select(VirtualFile file, boolean requestFocus) {
        refresh();
        onEdt(() -> {
            TreePath path = file == null ? null : find(file.toNioPath());
            if (tree == null || path == null) return;
            tree.setSelectionPath(path);
            tree.scrollPathToVisible(path);
            if (requestFocus) tree.requestFocusInWindow();
        });
    }

    /** The selected nodes (AbstractTreeNodes), as the IDE hands them on as SELECTED_ITEMS. */
    public Object[] selectedItems() {
        TreePath[] paths = tree == null ? null : tree.getSelectionPaths();
        if (paths == null) return new Object[0];
        Object[] items = new Object[paths.length];
        for (int i = 0; i < paths.length; i++) items[i] = paths[i].getLastPathComponent();
        return items;
    }

    /** The files of the selected nodes that have one. */
    public List<VirtualFile> selectedFiles() {
        List<VirtualFile> files = new ArrayList<>();
        for (Object item : selectedItems())
            if (item instanceof ProjectViewNode<?> n && n.getVirtualFile() != null) files.add(n.getVirtualFile());
        return files;
    }

    /**
     * The path to the node of the file at {@code target}, or to the deepest node on the way; nodes
     * without a file (such as grouping nodes of a provider) are looked through.
     */
    private TreePath find(Path target) {
        return target == null ? null : find(new TreePath(root), target);
    }

    private TreePath find(TreePath path, Path target) {
        if (target.equals(pathOf(path.getLastPathComponent()))) return path;
        TreePath best = null;
        for (AbstractTreeNode<?> child : childrenOf(path.getLastPathComponent())) {
            Path p = pathOf(child);
            if (p != null && !target.startsWith(p)) continue;
            TreePath found = find(path.pathByAddingChild(child), target);
            if (found != null && (best == null || found.getPathCount() > best.getPathCount())) best = found;
            if (best != null && target.equals(pathOf(best.getLastPathComponent()))) return best;
        }
        return best != null ? best : pathOf(path.getLastPathComponent()) != null ? path : null;
    }

    private static Path pathOf(Object node) {
        if (!(node instanceof ProjectViewNode<?> n)) return null;
        VirtualFile f = n.getVirtualFile();
        return f == null ? null : f.toNioPath();
    }

    private AbstractTreeNode<?> newRoot() {
        return new ProjectViewProjectNode(project) {
        };
    }

    private synchronized List<AbstractTreeNode<?>> childrenOf(Object node) {
        if (!(node instanceof AbstractTreeNode<?> n) || node instanceof PsiFileNode) return List.of();
        return children.computeIfAbsent(n, k -> TreeNodes.children(k, TREE_STRUCTURE_PROVIDERS));
    }

    @Override
    public synchronized Object getRoot() {
        return root;
    }

    @Override
    public Object getChild(Object parent, int index) {
        return childrenOf(parent).get(index);
    }

    @Override
    public int getChildCount(Object parent) {
        return childrenOf(parent).size();
    }

    @Override
    public boolean isLeaf(Object node) {
        return node instanceof PsiFileNode;
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        List<AbstractTreeNode<?>> list = childrenOf(parent);
        for (int i = 0; i < list.size(); i++) if (list.get(i) == child) return i;
        return -1;
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    @Override
    public void addTreeModelListener(TreeModelListener l) {
        listeners.add(l);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        listeners.remove(l);
    }

    private static void onEdt(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) r.run();
        else SwingUtilities.invokeLater(r);
    }
}
