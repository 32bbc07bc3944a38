/*
 * Tests submitting a solution: through SubmitAction on a selected task node and GlobalSubmitAction
 * on the active task, anonymously after a logout, with the late-submission checkbox, and with the
 * solution file built either from the template or as a zip of the sources. It also checks the
 * refusals for a missing template and for an oversized one. projectWith registers a new student in
 * the server data, logs in and imports tasks; submit fills the comment, clicks and waits until the
 * server's solution list grows. The static student field is shared and each projectWith call
 * replaces it, so a test reads it only after its own call.
 */
package de.zenbeto.sls.subato.intellij.core.submit;

import static de.zenbeto.sls.subato.intellij.core.Standin.await;
import static de.zenbeto.sls.subato.intellij.core.Standin.awaitDialog;
import static de.zenbeto.sls.subato.intellij.core.Standin.awaitNoDialog;
import static de.zenbeto.sls.subato.intellij.core.Standin.awaitNotification;
import static de.zenbeto.sls.subato.intellij.core.Standin.click;
import static de.zenbeto.sls.subato.intellij.core.Standin.find;
import static de.zenbeto.sls.subato.intellij.core.Standin.servers;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.openapi.project.Project;

import de.zenbeto.sls.subato.intellij.core.Standin;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.LogoutReason;
import de.zenbeto.sls.subato.intellij.core.api.service.SolutionFile;
import de.zenbeto.sls.subato.intellij.core.editor.ActiveTaskManager;
import de.zenbeto.sls.subato.intellij.core.login.LoginTest;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;
import de.zenbeto.sls.subato.intellij.core.project.view.node.TaskInstanceNode;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import standin.Actions;
import standin.Ide;
import standin.Notifications;
import standin.ProjectViewModel;
import standin.ToolWindows;
import standin.servers.StandinData;
import standin.servers.StandinServers.SubmittedSolution;

/**
 * Submitting a task's solution through SubmitAction (task node) and GlobalSubmitAction (active task).
 */
public class SubmitTest {

    /** The student logged in by {@link #projectWith}, new for every call so it has no solutions yet. */
    public static StandinData.User student;

    /** No dialog left open, a new student logged in, a new project with the tasks imported. */
    public static Project projectWith(long exerciseId, long... taskIds) {
        Standin.start();
        Ide.onEdt(() -> {
            // Disposes every JDialog left by earlier tests, so the awaitDialog and awaitTitled
            // calls in this test find only new ones.
            for (Window w : Window.getWindows()) if (w instanceof JDialog d) d.dispose();
            return null;
        });
        // Logs out first so that the login below is the new student's.
        AuthService.getInstance().logOut(LogoutReason.MANUAL, null);
        student = new StandinData.User();
        // The id is 6000 plus the current user count: with 3 users it is 6003, and after the add
        // the next call gets 6004, as long as the list only grows.
        student.id = 6000 + servers.getData().users.size();
        // Login name and password are the same, for example student6003.
        student.loginName = student.password = "student" + student.id;
        student.name = "Student " + student.id;
        student.consentedToCollection = true;
        student.roles = List.of("STUDENT");
        student.lastPasswordChange = LocalDateTime.of(2024, 1, 1, 10, 0);
        servers.getData().users.add(student);
        LoginTest.logIn(student.loginName, student.password);
        Project project = Standin.subatoProject();
        Standin.importTasks(project, exerciseId, taskIds);
        // Clears the notifications recorded during login and import, so the later checks see only
        // the ones the test itself causes.
        Notifications.shown.clear();
        return project;
    }

    /** Opens the submit dialog through the action, as the menu does. */
    public static JDialog openSubmit(Class<?> action) {
        Standin.later(() -> Actions.perform(action.getName()));
        return awaitDialog();
    }

    /** Enters the comment, clicks "Abgeben" and waits for the solution to reach the server. */
    public static SubmittedSolution submit(JDialog dialog, String comment) {
        // The count taken before the click tells await which entry to return: with 2 earlier
        // solutions, it waits for the size to pass 2 and returns get(2), the first new one.
        int before = servers.getSolutions().size();
        Ide.onEdt(() -> {
            find(dialog, JTextArea.class, t -> true).get(0).setText(comment);
            return null;
        });
        click(dialog, "Abgeben");
        awaitNoDialog();
        SubmittedSolution solution = await(() -> servers.getSolutions().size() > before ? servers.getSolutions().get(before) : null);
        Ide.awaitIdle();
        return solution;
    }

    static boolean offersLateSubmission(JDialog dialog) {
        // Looks up the "Nachreichen" checkbox, which get(0) requires to exist, and reports only
        // whether it is visible.
        return Ide.onEdt(() -> find(dialog, JCheckBox.class, c -> c.getText().equals("Nachreichen")).get(0).isVisible());
    }

    public static SubatoTaskContext activeTask(Project project) {
        return project.getService(ActiveTaskManager.class).getCurrentTaskContext();
    }

    /** Selects the task's node in the project view, as a click does. */
    public static void selectTaskNode(Project project, long taskId) {
        Ide.onEdt(() -> {
            JTree tree = new JTree();
            ProjectViewModel model = ProjectViewModel.of(project);
            model.install(tree);
            tree.setSelectionPath(nodePath(model, new TreePath(model.getRoot()), taskId));
            return null;
        });
    }

    /**
     * The match is checked first, and the loop condition never descends into a task node, so a
     * non-matching task node yields null without its children being searched.
     */
    private static TreePath nodePath(ProjectViewModel model, TreePath path, long taskId) {
        Object node = path.getLastPathComponent();
        if (node instanceof TaskInstanceNode n && n.getValue().getState().getTaskId() == taskId) return path;
        for (int i = 0; i < model.getChildCount(node) && !(node instanceof TaskInstanceNode); i++) {
            TreePath found = nodePath(model, path.pathByAddingChild(model.getChild(node, i)), taskId);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    void submitFromTheTaskNodeAndFromTheActiveTask() throws Exception {
        Project project = projectWith(10, 100);
        selectTaskNode(project, 100);
        JDialog dialog = openSubmit(SubmitAction.class);
        assertEquals("Abgeben: Summe und Maximum", dialog.getTitle());
        SubmittedSolution solution = submit(dialog, "Erster Versuch");

        // The solution reaches the server with the new student's id, exercise 10 and task 100.
        assertEquals(List.of(student.id, 10L, 100L), List.of(solution.userId(), solution.exerciseId(), solution.taskId()));
        assertEquals("Erster Versuch", solution.comment());
        Path template = activeTask(project).resolveTemplateFile().file().toPath();
        // For a task with a template, the submission holds exactly one file, keyed by its path
        // relative to the sources, with the template's bytes from disk.
        assertEquals(List.of("de/subato/rechnen/Rechner.java"), List.copyOf(solution.files().keySet()));
        assertEquals(Files.readString(template), new String(solution.files().get("de/subato/rechnen/Rechner.java")));
        Notifications.Shown shown = awaitNotification("Lösung abgegeben");
        assertTrue(shown.sticky());
        assertTrue(await(() -> ToolWindows.get(project, "Lösungen").isVisible()));
        // The notification's first action opens the solution page; the last browsed address must
        // end in this solution's id.
        Ide.onEdt(() -> Actions.perform(shown.actions().get(0), null));
        assertEquals("http://127.0.0.1:" + servers.getSubatoPort() + "/solutions/" + solution.id(),
            Notifications.browsed.get(Notifications.browsed.size() - 1));

        // The global action targets the active task, which is 100 here; an empty comment is
        // accepted, and the next solution id is one higher.
        SubmittedSolution second = submit(openSubmit(GlobalSubmitAction.class), "");
        assertEquals(100L, second.taskId());
        assertEquals(solution.id() + 1, second.id());
    }

    @Test
    void loggedOutTheAnonymousSubmissionIsConfirmedFirst() {
        projectWith(10, 100);
        // The logout comes after projectWith, so the tasks are imported while logged in and only
        // the submission is anonymous.
        AuthService.getInstance().logOut(LogoutReason.MANUAL, null);
        JDialog confirm = openSubmit(GlobalSubmitAction.class);
        assertEquals("Nicht eingeloggt", confirm.getTitle());
        // Choosing anonymous submission then opens the normal submit dialog, and the stored
        // solution has no user id.
        click(confirm, "Anonym abgeben");

        SubmittedSolution solution = submit(awaitTitled("Abgeben: Summe und Maximum"), "anonym");
        assertNull(solution.userId());
        awaitNotification("Lösung abgegeben");
    }

    @Test
    void lateSubmissionIsOfferedPastTheAttemptsOrTheDueDate() {
        // On the first dialog the checkbox is hidden. After one submission it is offered, and the
        // late solution carries both lateSubmit and attemptsExceeded.
        Project project = projectWith(12, 103);
        JDialog first = openSubmit(GlobalSubmitAction.class);
        assertFalse(offersLateSubmission(first));
        submit(first, "");

        JDialog second = openSubmit(GlobalSubmitAction.class);
        assertTrue(offersLateSubmission(second));
        Ide.onEdt(() -> {
            find(second, JCheckBox.class, c -> c.getText().equals("Nachreichen")).get(0).setSelected(true);
            return null;
        });
        SubmittedSolution late = submit(second, "");
        assertTrue(late.lateSubmit() && late.attemptsExceeded());

        // Task 102 offers the checkbox on its first dialog with no earlier submission, so here the
        // attempt count is not what triggers it.
        Standin.importTasks(project, 11, 102);
        selectTaskNode(project, 102);
        JDialog pastDue = openSubmit(SubmitAction.class);
        assertTrue(offersLateSubmission(pastDue));
        click(pastDue, "Abbrechen");
        awaitNoDialog();
    }

    @Test
    void theSolutionFileIsTheTemplateOrTheZippedSources() throws Exception {
        Project project = projectWith(10, 100);
        SubatoTaskContext task = activeTask(project);
        Path template = task.resolveTemplateFile().file().toPath();
        SolutionFile single = SolutionFileFactory.getInstance().createFile(task);
        assertEquals("Rechner.java", single.fileName());
        assertArrayEquals(Files.readAllBytes(template), single.content());

        String templatePath = task.getState().getTemplateFilePath();
        // Without a template path, the factory builds a zip of the sources; finally puts the path
        // back even when createFile throws.
        task.getState().setTemplateFilePath(null);
        SolutionFile zip;
        try {
            zip = SolutionFileFactory.getInstance().createFile(task);
        } finally {
            task.getState().setTemplateFilePath(templatePath);
        }
        assertEquals(List.of("solution.zip", "application/zip"), List.of(zip.fileName(), zip.contentType()));
        Set<String> entries = new TreeSet<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.content()))) {
            // The zip's entry names are collected into a TreeSet and compared with every regular
            // file under the source directory, regardless of order.
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) entries.add(e.getName());
        }
        Path src = task.resolveSourceDirectory().toPath();
        try (Stream<Path> files = Files.walk(src)) {
            assertEquals(files.filter(Files::isRegularFile).map(f -> src.relativize(f).toString())
                .collect(Collectors.toCollection(TreeSet::new)), entries);
        }
        assertTrue(entries.contains("de/subato/rechnen/Zahlen.java"), entries.toString());

        // Moving the template away makes the submission stop at a "Lösungsdatei nicht gefunden"
        // dialog; finally moves it back even when a click or wait fails.
        Path moved = template.resolveSibling("Rechner.bak");
        Files.move(template, moved);
        try {
            click(openSubmit(GlobalSubmitAction.class), "Abgeben");
            click(awaitTitled("Lösungsdatei nicht gefunden"), "OK");
            awaitNoDialog();
        } finally {
            Files.move(moved, template);
        }
    }

    @Test
    void aSolutionOverTheSizeLimitIsRefused() throws Exception {
        Project project = projectWith(10, 100);
        Path template = activeTask(project).resolveTemplateFile().file().toPath();
        byte[] content = Files.readAllBytes(template);
        try (RandomAccessFile file = new RandomAccessFile(template.toFile(), "rw")) {
            // Extends the template to 100 * 1024 * 1024 + 1 = 104857601 bytes, one byte over 100
            // MiB; the dialog refuses it, and the server's solution count stays unchanged.
            file.setLength(100 * 1024 * 1024 + 1);
        }
        int before = servers.getSolutions().size();
        try {
            click(openSubmit(GlobalSubmitAction.class), "Abgeben");
            click(awaitTitled("Lösung zu groß"), "OK");
            awaitNoDialog();
            assertEquals(before, servers.getSolutions().size());
        } finally {
            // Writes the original bytes back, which also truncates the file to its old length.
            Files.write(template, content);
        }
    }

    /** Waits for a visible dialog with this title. */
    public static JDialog awaitTitled(String title) {
        // Scans all windows on each poll and returns the first showing JDialog with exactly this
        // title; null keeps await polling.
        return await(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog d && d.isShowing() && title.equals(d.getTitle())) return d;
            return null;
        });
    }
}
