/*
 * Checks how imported task files are protected. After task 100 of exercise 10 is imported, its
 * include file opens as a read-only viewer with one editor banner. The banner's links are clicked
 * through a mouse event. "Warum?" shows an explanation dialog, and "Trotzdem ändern" makes the
 * editor writable and removes the banner. The second test asks ProtectedTaskFileUtil which of four
 * task files are protected.
 */
package de.zenbeto.sls.subato.intellij.core.taskimp;

import static de.zenbeto.sls.subato.intellij.core.Standin.awaitDialog;
import static de.zenbeto.sls.subato.intellij.core.Standin.awaitNoDialog;
import static de.zenbeto.sls.subato.intellij.core.Standin.click;
import static de.zenbeto.sls.subato.intellij.core.Standin.find;
import static de.zenbeto.sls.subato.intellij.core.login.LoginTest.dialogText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.HyperlinkLabel;

import de.zenbeto.sls.subato.intellij.core.Standin;
import de.zenbeto.sls.subato.intellij.core.editor.ProtectedTaskFileUtil;

import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JComponent;

import org.junit.jupiter.api.Test;

import standin.EditorNotificationHooks;
import standin.EditorTabs;
import standin.Ide;
import standin.Vfs;

class ProtectedTaskFileTest {

    static VirtualFile file(Project project, String path) {
        // Resolves a path relative to the project base through Vfs.
        return Vfs.find(Path.of(project.getBasePath()).resolve(path));
    }

    static List<JComponent> banners(Project project, VirtualFile file) {
        // Collects the banners the notification hooks build for the file's editor, so the file
        // must already be open in a tab.
        return Ide.onEdt(() -> EditorNotificationHooks.collect(project, file, EditorTabs.of(project).tab(file).editor()));
    }

    static void clickLink(JComponent banner, String text) {
        // Links are matched by component name, not by their shown text.
        HyperlinkLabel link = Ide.onEdt(() -> find(banner, HyperlinkLabel.class, l -> text.equals(l.getName())).get(0));
        // A single MOUSE_CLICKED at (1, 1) with no modifiers, queued with Standin.later so the
        // caller can go on to await the dialog it may open.
        Standin.later(() -> link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
    }

    @Test
    void includeFileOpensReadOnlyUntilTrotzdemAendern() {
        Project project = Tasks.loggedInProject();
        Standin.importTasks(project, 10, 100);
        VirtualFile include = file(project, "ex10.tk100/src/de/subato/rechnen/Zahlen.java");
        FileEditor editor = Ide.onEdt(() -> EditorTabs.of(project).open(include, true));
        // A viewer editor is read-only, so the include file starts protected.
        assertTrue(((TextEditor) editor).getEditor().isViewer());
        List<JComponent> banners = banners(project, include);
        assertEquals(1, banners.size());

        clickLink(banners.get(0), "Warum?");
        dialogText(awaitDialog(), "Originalversion");
        click(awaitDialog(), "OK");
        awaitNoDialog();

        clickLink(banners.get(0), "Trotzdem ändern");
        // The editor turns writable only after the queued click runs, so the test polls.
        Standin.await(() -> !((TextEditor) editor).getEditor().isViewer());
        // Collected again after the change, the list holds no banners.
        assertEquals(List.of(), banners(project, include));
    }

    /** Of the task's include, test, template and TestMain files. */
    @Test
    void onlyTheTasksIncludeAndTestFilesAreProtected() {
        Project project = Tasks.loggedInProject();
        Standin.importTasks(project, 10, 100);
        // The filter keeps the order of Stream.of, so Rechner and TestMain are the two files that
        // were filtered out as unprotected.
        assertEquals(List.of("Zahlen", "RechnerTest"), Stream.of("Zahlen", "RechnerTest", "Rechner", "TestMain")
            .filter(n -> ProtectedTaskFileUtil.isProtected(project, file(project, "ex10.tk100/src/de/subato/rechnen/" + n + ".java"))).toList());
    }
}
