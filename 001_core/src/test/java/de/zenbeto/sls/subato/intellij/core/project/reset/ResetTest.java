/*
 * Tests resetting a task's files to their imported content, through ResetAction on a selected task
 * node and through GlobalResetAction on the active task. The helpers edit a file through its
 * document and save it, read files from disk, and select a task node in a new JTree installed on
 * the project view model. A confirmed reset restores the edited file, deletes an added file and
 * records a FileResetEvent; a declined one leaves the edit in place.
 */
package de.zenbeto.sls.subato.intellij.core.project.reset;

import static de.zenbeto.sls.subato.intellij.core.Standin.await;
import static de.zenbeto.sls.subato.intellij.core.Standin.awaitDialog;
import static de.zenbeto.sls.subato.intellij.core.Standin.awaitNoDialog;
import static de.zenbeto.sls.subato.intellij.core.Standin.awaitNotification;
import static de.zenbeto.sls.subato.intellij.core.Standin.click;
import static de.zenbeto.sls.subato.intellij.core.toolwin.task.TaskWindowTest.FAKULTAET;
import static de.zenbeto.sls.subato.intellij.core.toolwin.task.TaskWindowTest.RECHNER;
import static de.zenbeto.sls.subato.intellij.core.toolwin.task.TaskWindowTest.file;
import static de.zenbeto.sls.subato.intellij.core.toolwin.task.TaskWindowTest.projectWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import de.zenbeto.sls.subato.intellij.core.Standin;
import de.zenbeto.sls.subato.intellij.core.fides.event.EventStorage;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileResetEvent;
import de.zenbeto.sls.subato.intellij.core.project.view.node.TaskInstanceNode;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import standin.Actions;
import standin.DocumentImpl;
import standin.Ide;
import standin.ProjectViewModel;

/**
 * Resetting a task from its project view node (ResetAction) and the active task (GlobalResetAction).
 */
class ResetTest {

    /** Edits the file in its editor and saves, as the user does. */
    static String edit(Project project, String path) {
        // TaskWindowTest.file resolves the path inside this project.
        VirtualFile file = file(project, path);
        Ide.onEdt(() -> {
            DocumentImpl document = (DocumentImpl) FileDocumentManager.getInstance().getDocument(file);
            // Appending a line through the document, then saving all documents, puts the change on
            // disk the way editor input would; read then returns the saved text.
            document.edit(document.getText() + "// geändert\n");
            FileDocumentManager.getInstance().saveAllDocuments();
            return null;
        });
        return read(project, path);
    }

    static String read(Project project, String path) {
        try {
            return Files.readString(Path.of(project.getBasePath(), path));
        } catch (java.io.IOException e) {
            // Wrapped as unchecked so that read can be called inside expressions and lambdas.
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Selects the task's node in the project view, as a click does. */
    static void selectTaskNode(Project project, long taskId) {
        Ide.onEdt(() -> {
            // The selection is made in a tree installed on the project view model; the reset
            // action then acts on this selected node.
            JTree tree = new JTree();
            ProjectViewModel model = ProjectViewModel.of(project);
            model.install(tree);
            tree.setSelectionPath(find(model, new TreePath(model.getRoot()), taskId));
            return null;
        });
    }

    /**
     * Depth-first search that stops at every TaskInstanceNode. It returns the path when the task
     * id matches and null otherwise, so children of task nodes are never searched; when no node
     * matches, the result is null.
     */
    private static TreePath find(ProjectViewModel model, TreePath path, long taskId) {
        Object node = path.getLastPathComponent();
        if (node instanceof TaskInstanceNode n) return n.getValue().getState().getTaskId() == taskId ? path : null;
        for (int i = 0; i < model.getChildCount(node); i++) {
            TreePath found = find(model, path.pathByAddingChild(model.getChild(node, i)), taskId);
            if (found != null) return found;
        }
        return null;
    }

    static JDialog requestReset(Class<?> action) {
        // The action id is the class name; later lets the modal confirmation open without blocking
        // the test thread.
        Standin.later(() -> Actions.perform(action.getName()));
        return awaitDialog();
    }

    @Test
    void resetOfTheSelectedTaskNodeRestoresItsFilesAfterTheConfirmation() throws Exception {
        Project project = projectWith(10, 100, 101);
        String original = read(project, RECHNER);
        assertNotEquals(original, edit(project, RECHNER));
        // A file that was not part of the import, written into the task's source tree; the reset
        // must delete it as well.
        Path added = Path.of(project.getBasePath(), "ex10.tk100/src/de/subato/rechnen/Notiz.java");
        Files.writeString(added, "class Notiz {}");
        selectTaskNode(project, 100);
        JDialog confirm = requestReset(ResetAction.class);
        assertEquals("Aufgabe Summe und Maximum zurücksetzen", confirm.getTitle());
        click(confirm, "Zurücksetzen");
        awaitNotification("Aufgabe Summe und Maximum wurde erfolgreich zurückgesetzt");
        Ide.awaitIdle();

        assertEquals(original, read(project, RECHNER));
        assertFalse(Files.exists(added));
        // await polls until the event storage holds a FileResetEvent for task 100, because the
        // event may be stored after the notification appears.
        await(() -> EventStorage.getInstance().getEvents(1000, "alice").stream()
            .anyMatch(e -> e instanceof FileResetEvent r && r.getTaskId() == 100));
    }

    @Test
    void resetOfTheActiveTaskAsksFirstAndDecliningKeepsTheChange() {
        Project project = projectWith(10, 100, 101);
        // GlobalResetAction needs no selection; it acts on the active task, whose title is checked
        // below.
        String original = read(project, FAKULTAET);
        String edited = edit(project, FAKULTAET);

        JDialog confirm = requestReset(GlobalResetAction.class);
        assertEquals("Aufgabe Fakultät zurücksetzen", confirm.getTitle());
        // Cancelling leaves the saved edit untouched on disk.
        click(confirm, "Abbrechen");
        awaitNoDialog();
        Ide.awaitIdle();
        assertEquals(edited, read(project, FAKULTAET));

        // A second request is confirmed this time, so the same file returns to its imported
        // content.
        click(requestReset(GlobalResetAction.class), "Zurücksetzen");
        awaitNotification("Aufgabe Fakultät wurde erfolgreich zurückgesetzt");
        Ide.awaitIdle();
        assertEquals(original, read(project, FAKULTAET));
    }
}
