/*
 * Tests the project view of a logged-in project with imported tasks. Tasks appear under term,
 * course and exercise nodes with their icons, and the Subato module group is visible on a task
 * node but hidden on an exercise node. Inside a task folder, out, .idea and the .iml file are
 * hidden while similar names stay listed. Deleting a task node removes its module, run
 * configuration and folders only after confirmation. The helpers build a tree over the view model,
 * expand it to a depth and render each row as "indent + text [icon]"; select and rows share this
 * format.
 */
package de.zenbeto.sls.subato.intellij.core.project.view;

import static de.zenbeto.sls.subato.intellij.core.Standin.awaitDialog;
import static de.zenbeto.sls.subato.intellij.core.Standin.awaitNoDialog;
import static de.zenbeto.sls.subato.intellij.core.Standin.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.execution.RunManager;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;

import de.zenbeto.sls.subato.intellij.core.Standin;
import de.zenbeto.sls.subato.intellij.core.icons.MyIcons;
import de.zenbeto.sls.subato.intellij.core.menu.SubatoModuleGroup;
import de.zenbeto.sls.subato.intellij.core.taskimp.Tasks;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.Icon;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;

import standin.Actions;
import standin.Ide;
import standin.ProjectViewModel;
import standin.TreeNodes;

class TaskNodesTest {

    /** The project view as the IDE's window shows it, re-read from the folder. */
    static JTree projectView(Project project) {
        return Ide.onEdt(() -> {
            JTree tree = new JTree();
            // The model is refreshed after being installed, so the tree shows the folder as it is
            // now, including tasks imported or files created just before.
            ProjectViewModel.of(project).install(tree);
            ProjectViewModel.of(project).refresh();
            return tree;
        });
    }

    static String shown(Object node) {
        // The node is rendered through the view's decorators; its icon is compared by identity
        // with the MyIcons constants, and any other icon adds no label.
        TreeNodes.Shown shown = TreeNodes.present((AbstractTreeNode<?>) node, ProjectViewModel.NODE_DECORATORS);
        Icon icon = shown.icon();
        return shown.text() + (icon == MyIcons.Task ? " [Task]" : icon == MyIcons.Course ? " [Course]" : icon == MyIcons.Exercise ? " [Exercise]" : "");
    }

    /** The rows below the project node, expanded down to the given depth, as "indent + text [icon]". */
    static List<String> rows(JTree tree, int depth) {
        return Ide.onEdt(() -> {
            // getRowCount is read again on each pass, so rows added by an expansion are visited in
            // the same loop. With depth 4, rows with path count up to 4 (term 2, course 3,
            // exercise 4) are expanded, which makes tasks (count 5) visible. The indent is path
            // count minus 2, so a term has none and a task has three spaces; row 0 is skipped.
            for (int i = 0; i < tree.getRowCount(); i++) if (tree.getPathForRow(i).getPathCount() <= depth) tree.expandRow(i);
            return IntStream.range(1, tree.getRowCount()).mapToObj(tree::getPathForRow)
                .map(p -> " ".repeat(p.getPathCount() - 2) + shown(p.getLastPathComponent())).toList();
        });
    }

    /** Selects the row, as a click does. */
    static void select(JTree tree, String row) {
        // rows starts at tree row 1, hence the +1; a missing row gives indexOf -1, so the index is
        // 0 and the assertion fails.
        int index = rows(tree, 4).indexOf(row) + 1;
        assertTrue(index > 0, row);
        Ide.onEdt(() -> {
            tree.setSelectionRow(index);
            return null;
        });
    }

    /** Delete ("$Delete") on the selection, answering the confirmation. */
    static void delete(String answer) {
        // later lets the modal confirmation open; the given answer is clicked, and the test waits
        // until no dialog is left and the IDE is idle.
        Standin.later(() -> Actions.perform("$Delete"));
        click(awaitDialog(), answer);
        awaitNoDialog();
        Ide.awaitIdle();
    }

    @Test
    void tasksShowUnderTermCourseAndExerciseAndATaskNodeEnablesTheModuleGroup() {
        Project project = Tasks.loggedInProject();
        // Task 101 is imported before 100, yet "Summe und Maximum" (task 100 in the other tests)
        // is listed first, so the view does not keep import order.
        Standin.importTasks(project, 10, 101, 100);
        Standin.importTasks(project, 14, 106);
        Standin.importTasks(project, 12, 103);
        JTree tree = projectView(project);
        assertEquals(List.of(
            "Wintersemester 2025/26",
            " Programmieren 2 [Course]",
            "  Übungsblatt 1: Rechnen [Exercise]",
            "   Summe und Maximum [Task]",
            "   Fakultät [Task]",
            " Algorithmen und Datenstrukturen [Course]",
            "  Blatt 1: Sortieren [Exercise]",
            "   Sortieren durch Einfügen [Task]",
            "Permanent",
            " Java-Vorkurs [Course]",
            "  Vorkurs-Aufgabe [Exercise]",
            "   Begrüßung [Task]"), rows(tree, 4));

        AnAction group = ActionManager.getInstance().getAction(SubatoModuleGroup.class.getName());
        select(tree, "   Fakultät [Task]");
        // The event carries the tree as its context, so the group's update sees the selected node;
        // index 1 is enabled and index 2 is visible.
        Object[] state = Ide.onEdt(() -> Actions.update(group, Actions.event(tree, group)));
        assertEquals(List.of(true, true), List.of(state[1], state[2]));
        select(tree, "  Übungsblatt 1: Rechnen [Exercise]");
        // On an exercise node the group is hidden.
        assertFalse((Boolean) Ide.onEdt(() -> Actions.update(group, Actions.event(tree, group)))[2]);
    }

    @Test
    void theViewHidesImlOutLibAndIdeaEntries() throws Exception {
        Project project = Tasks.loggedInProject();
        Standin.importTasks(project, 14, 106);
        Path root = Path.of(project.getBasePath(), "ex14.tk106");
        // "outline" begins with "out" and "lib.txt" with "lib", yet both stay listed, while out,
        // .idea and the .iml file disappear.
        for (String dir : List.of("out", ".idea", "outline")) Files.createDirectories(root.resolve(dir));
        for (String file : List.of("ex14.tk106.iml", "lib.txt")) Files.writeString(root.resolve(file), "");
        JTree tree = projectView(project);
        // Rows indented by four spaces are the children of the task folder, shown at depth 5; they
        // are trimmed and compared in display order.
        assertEquals(List.of("outline", "src", "lib.txt"), rows(tree, 5).stream().filter(r -> r.startsWith("    ")).map(String::trim).toList());
    }

    @Test
    void deleteOnATaskNodeRemovesModuleRunConfigurationAndFoldersAfterConfirmation() {
        Project project = Tasks.loggedInProject();
        Standin.importTasks(project, 14, 106);
        Path base = Path.of(project.getBasePath());
        JTree tree = projectView(project);
        select(tree, "   Begrüßung [Task]");
        // Cancelling the confirmation leaves the module in place.
        delete("Abbrechen");
        assertNotNull(Tasks.module(project, "ex14.tk106"));

        // Confirming removes the module, the "Begrüßung.TestMain" run configuration, the task
        // folder and its folder under .idea/modules.
        delete("Löschen");
        assertNull(Tasks.module(project, "ex14.tk106"));
        assertNull(RunManager.getInstance(project).findConfigurationByName("Begrüßung.TestMain"));
        assertFalse(Files.exists(base.resolve("ex14.tk106")));
        assertFalse(Files.exists(base.resolve(".idea/modules/ex14.tk106")));
    }
}
