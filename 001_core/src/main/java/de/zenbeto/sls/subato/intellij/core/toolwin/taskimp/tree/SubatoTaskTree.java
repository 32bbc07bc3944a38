/*
 * Panel that shows a term's courses, exercises and task instances as a tree and reports which
 * tasks are selected. setRoot rebuilds the tree from a TermNode by wrapping a structure model in
 * an asynchronous model, and it adds a browser popup action. While no tree is added, the panel
 * shows a status text that updateState picks from the loading, error or ready state. Selection
 * changes go to SubatoTaskTreeListener subscribers, and getSelectedTasks turns selected course or
 * exercise rows into their task instances.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin.taskimp.tree;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;
import com.intellij.ui.PopupHandler;
import com.intellij.ui.components.JBPanelWithEmptyText;
import com.intellij.ui.tree.AsyncTreeModel;
import com.intellij.ui.tree.StructureTreeModel;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.EventDispatcher;

import de.zenbeto.sls.subato.intellij.core.common.PluginDisposable;
import de.zenbeto.sls.subato.intellij.core.common.ui.ComponentState;
import de.zenbeto.sls.subato.intellij.core.common.ui.ErrorState;
import de.zenbeto.sls.subato.intellij.core.common.ui.LoadingState;
import de.zenbeto.sls.subato.intellij.core.common.ui.ReadyState;
import de.zenbeto.sls.subato.intellij.core.toolwin.ViewInBrowserAction;
import de.zenbeto.sls.subato.intellij.core.toolwin.taskimp.tree.nodes.CourseNode;
import de.zenbeto.sls.subato.intellij.core.toolwin.taskimp.tree.nodes.ExerciseNode;
import de.zenbeto.sls.subato.intellij.core.toolwin.taskimp.tree.nodes.TaskInstanceNode;
import de.zenbeto.sls.subato.intellij.core.toolwin.taskimp.tree.nodes.TermNode;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.jetbrains.annotations.NotNull;

public class SubatoTaskTree extends JBPanelWithEmptyText {

    /**
     * Null until setRoot receives a non-null term, and null again after setRoot(null);
     * getSelectedTasks and clearSelection need it set.
     */
    private Tree tree;
    private Project project;
    private ComponentState state = new ReadyState();

    private final EventDispatcher<SubatoTaskTreeListener> eventDispatcher = EventDispatcher.create(SubatoTaskTreeListener.class);

    public SubatoTaskTree(@NotNull Project project) {
        super(new BorderLayout());
        this.project = project;
        updateStatus();
    }

    public void updateState(ComponentState state) {
        this.state = state;
        updateStatus();
    }

    /**
     * Any state other than loading or error, including the initial ReadyState, falls back to the
     * no-term-selected text.
     */
    private void updateStatus() {
        if (state instanceof LoadingState) {
            withEmptyText("Wird geladen...");
        } else if (state instanceof ErrorState errorState) {
            withEmptyText(errorState.getMessage());
        } else {
            withEmptyText("Kein Semester ausgewählt");
        }
    }

    public void setRoot(TermNode term) {
        // Drops the previous tree before a new one is built, so repeated calls do not stack trees
        // in the panel.
        removeAll();

        tree = null;

        if (term != null) {
            // This placeholder model is replaced below by the async model.
            tree = new Tree(new DefaultTreeModel(new DefaultMutableTreeNode()));
            tree.setRootVisible(false);
            tree.addTreeSelectionListener(e -> eventDispatcher.getMulticaster().selectionChanged());

            var group = new DefaultActionGroup() {{
                add(new ViewInBrowserAction());
            }};

            PopupHandler.installPopupMenu(tree, group, "SubatoViewPopup");

            SubatoTaskTreeStructure treeStructure = new SubatoTaskTreeStructure(project, term);
            Disposable pluginDisposable = PluginDisposable.getInstance(project);
            // Both models are tied to the project's plugin disposable and are released when it is
            // disposed.
            var structureTreeModel = new StructureTreeModel<>(treeStructure, pluginDisposable);
            var asyncTreeModel = new AsyncTreeModel(structureTreeModel, pluginDisposable);
            tree.setModel(asyncTreeModel);
            add(tree);
        }
        // Swing lays out and repaints the changed content only when asked to.
        revalidate();
        repaint();

    }

    public List<TaskInstanceNode> getSelectedTasks() {
        final var paths = tree.getSelectionPaths();
        if (paths == null) {
            return Collections.emptyList();
        }

        var tasks = new ArrayList<TaskInstanceNode>();
        for (var path : paths) {
            // Only user objects that are task, exercise or course nodes add anything; any other
            // row, such as a term, adds nothing.
            var node = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
            collectTaskNodes(tasks, node);
        }
        // Returns an unmodifiable copy in selection order with each task listed once; for example,
        // selecting an exercise and one of its tasks gives every task of that exercise once.
        return tasks.stream().toList();
    }

    private void collectTaskNodes(List<TaskInstanceNode> tasks, Object node) {
        if (node instanceof TaskInstanceNode taskNode) {
            // Guards against duplicates when a task is reached both directly and through its
            // exercise or course.
            if (!tasks.contains(node)) {
                tasks.add(taskNode);
            }
        } else if (node instanceof ExerciseNode exerciseNode) {
            for (var task : exerciseNode.getChildren()) {
                collectTaskNodes(tasks, task);
            }
        } else if(node instanceof CourseNode courseNode) {
            for (var exercise : courseNode.getChildren()) {
                collectTaskNodes(tasks, exercise);
            }
        }
    }

    public void clearSelection() {
        tree.clearSelection();
    }

    public void addListener(SubatoTaskTreeListener listener) {
        eventDispatcher.addListener(listener);
    }
}
