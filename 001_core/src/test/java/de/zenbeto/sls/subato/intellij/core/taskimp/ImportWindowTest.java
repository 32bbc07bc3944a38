/*
 * Tests the "Aufgabenimport" tool window and the exercise listing behind it. rows flattens the
 * term tree into indented strings, and choose picks a term and returns the tree then shown. The
 * main test selects two tasks and imports them. It then checks the files on disk, a run
 * configuration, the open editor tabs and the "Aufgabe" window. exercises queries ExerciseService
 * directly with both filter flags. The last test swaps an exercise's tasks in StandinData to see
 * unsupported tasks dropped first and then empty exercises.
 */
package de.zenbeto.sls.subato.intellij.core.taskimp;

import static de.zenbeto.sls.subato.intellij.core.Standin.await;
import static de.zenbeto.sls.subato.intellij.core.Standin.click;
import static de.zenbeto.sls.subato.intellij.core.Standin.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.execution.RunManager;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.ui.treeStructure.Tree;

import de.zenbeto.sls.subato.intellij.core.Standin;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.guard.AuthGuard;
import de.zenbeto.sls.subato.intellij.core.api.service.ExerciseService;
import de.zenbeto.sls.subato.intellij.core.api.service.GetExercisesOptions;
import de.zenbeto.sls.subato.intellij.core.toolwin.taskimp.term.TermComboBox;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JFrame;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

import standin.Actions;
import standin.EditorTabs;
import standin.Ide;
import standin.ModelData;
import standin.Reflect;
import standin.ToolWindowImpl;
import standin.ToolWindows;
import standin.TreeNodes;
import standin.servers.StandinData;

class ImportWindowTest {

    /** The tree's rows, all expanded, as "indent + text". */
    static List<String> rows(Tree tree) {
        return Ide.onEdt(() -> {
            // getRowCount is re-read on each pass, and rows revealed by expanding row i come after
            // i, so one ascending loop opens every level.
            for (int i = 0; i < tree.getRowCount(); i++) tree.expandRow(i);
            // The indent is path length minus two. The root is not a row (a one-element path would
            // make repeat throw), so a course gets no space, an exercise one and a task two.
            return IntStream.range(0, tree.getRowCount()).mapToObj(tree::getPathForRow).map(p -> " ".repeat(p.getPathCount() - 2)
                + TreeNodes.present((AbstractTreeNode<?>) ((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject(), List.of()).text()).toList();
        });
    }

    /** Chooses a term once the window's earlier loads are done (a late load would replace the tree). */
    static Tree choose(ToolWindowImpl window, TermComboBox terms, int index) {
        Ide.awaitIdle();
        Ide.onEdt(() -> {
            terms.setSelectedIndex(index);
            return null;
        });
        Ide.awaitIdle();
        // The tree is looked up only after selecting, because a new term replaces the tree
        // component.
        return await(() -> find(window.getComponent(), Tree.class, t -> true).stream().findFirst().orElse(null));
    }

    @Test
    void importWindowShowsTermTreeAndImportsSelectedTasks() throws Exception {
        Project project = Tasks.loggedInProject();
        assertTrue(Ide.onEdt(() -> Actions.perform(ImportTaskAction.class.getName())));
        ToolWindowImpl window = ToolWindows.get(project, "Aufgabenimport");
        assertTrue(window.isVisible());

        // Waits until the combo box has items, since the terms are not there when the window first
        // opens.
        TermComboBox terms = await(() -> find(window.getComponent(), TermComboBox.class, c -> c.getItemCount() > 0).stream().findFirst().orElse(null));
        assertEquals("Wintersemester 2025/26, Sommersemester 2025", Ide.onEdt(() -> terms.getItemAt(0).name() + ", " + terms.getItemAt(1).name()));
        // Showing the component in a frame gives the tree a real size, which the width check below
        // waits for.
        JFrame frame = Standin.showInFrame(window.getComponent());
        // Term 1 holds one course with one exercise and one task.
        assertEquals(List.of("Programmieren 1", " Blatt 1: Erste Schritte", "  Hallo Welt"), rows(choose(window, terms, 1)));
        Tree tree = choose(window, terms, 0);
        // the shown window lays out the new term's tree
        await(() -> Ide.onEdt(() -> tree.getWidth() > 0));
        Ide.onEdt(() -> {
            frame.dispose();
            return null;
        });
        // the C task 104 of "Blatt 1: Sortieren" is not offered
        List<String> rows = rows(tree);
        assertEquals(List.of("Algorithmen und Datenstrukturen", " Blatt 1: Sortieren", "  Sortieren durch Einfügen",
            "Programmieren 2", " Übungsblatt 1: Rechnen", "  Summe und Maximum", "  Fakultät", " Übungsblatt 2: Listen", "  Liste umkehren"), rows);

        Ide.onEdt(() -> {
            // Row indices come from the flattened list and match the tree's rows one to one,
            // because rows expanded everything.
            tree.setSelectionRows(new int[]{rows.indexOf("  Summe und Maximum"), rows.indexOf("  Sortieren durch Einfügen")});
            return null;
        });
        // The button label counts the selection, two here.
        click(window.getComponent(), "Importiere 2 Aufgaben");
        Ide.awaitIdle();

        // Waits for the module of task 103 (exercise 12) as well, before the exercise 10 checks.
        await(() -> Tasks.task(project, "ex12.tk103"));
        Path root = Path.of(project.getBasePath(), "ex10.tk100");
        // The content root is a folder under the project base, named after the module.
        assertEquals(root.toFile(), await(() -> Tasks.task(project, "ex10.tk100")).resolveContentRoot());
        assertTrue(Files.readString(root.resolve("src/de/subato/rechnen/Rechner.java")).startsWith("/**\n * Schreibe deine Lösung nur in diese Datei."));
        for (String file : List.of("src/de/subato/rechnen/Zahlen.java", "src/de/subato/rechnen/RechnerTest.java", "lib/junit-4.12.jar", "lib/hamcrest-core-1.3.jar"))
            assertTrue(Files.isRegularFile(root.resolve(file)), file);
        assertTrue(Files.readString(root.resolve("src/de/subato/rechnen/TestMain.java")).contains("de/subato/rechnen/Rechner.java"));
        // Reflect reads the configuration's "config" field to get at the main class and module.
        ModelData.RunConfig run = Reflect.get(RunManager.getInstance(project).findConfigurationByName("Summe und Maximum.TestMain").getConfiguration(), "config");
        assertEquals("de.subato.rechnen.TestMain ex10.tk100", run.mainClassName + " " + run.moduleName);
        // Only the two template files are open in editor tabs, in this order.
        assertEquals(List.of("Rechner.java", "Sortierer.java"), EditorTabs.of(project).tabs().stream().map(t -> t.file().getName()).toList());
        assertTrue(ToolWindows.get(project, "Aufgabe").isVisible());
    }

    static String exercises(boolean onlySupported, boolean removeEmpty) {
        GetExercisesOptions options = new GetExercisesOptions().includeTaskInstances(true).onlySupported(onlySupported).removeEmpty(removeEmpty);
        // Each exercise becomes "id:taskIds", and the exercises are joined by spaces.
        return ExerciseService.getInstance().getExercises(3, options, AuthGuard.getInstance().refreshAuthenticationIfRequired()).stream()
            .map(e -> e.getId() + ":" + e.getTaskInstances().stream().map(ti -> "" + ti.getTask().id()).collect(Collectors.joining(",")))
            .collect(Collectors.joining(" "));
    }

    /** "Übungsblatt 2: Listen" (exercise 11 of PROG2) gets the C task 104 as its only task. */
    @Test
    void exerciseListsDropUnsupportedTasksThenEmptyExercises() {
        Tasks.loggedInProject();
        StandinData data = Standin.servers.getData();
        StandinData.Exercise listen = data.exercise(11).orElseThrow();
        List<StandinData.TaskInstance> tasks = listen.tasks;
        // subList(1, 2) holds one element of exercise 12's list. The original list is kept so the
        // finally block restores the shared data for later tests.
        listen.tasks = data.exercise(12).orElseThrow().tasks.subList(1, 2);
        try {
            // With only removeEmpty set, exercise 11 stays because it still holds task 104.
            assertEquals("10:100,101 11:104", exercises(false, true));
            // onlySupported drops 104, which leaves exercise 11 listed with no tasks.
            assertEquals("10:100,101 11:", exercises(true, false));
            // With both flags set, exercise 11 first loses 104 and is then removed as empty.
            assertEquals("10:100,101", exercises(true, true));
        } finally {
            listen.tasks = tasks;
        }
    }
}
