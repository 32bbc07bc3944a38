/*
 * Drives the import-by-URL wizard from start to finish. openWizard runs ImportTaskByURLAction and
 * waits for its dialog, next types a URL and moves on, and the tests read the dialog's text to see
 * which step and message it shows. The first test imports a valid task URL through the summary and
 * checks the imported Java file on disk. The second test feeds URLs that fail in different ways
 * and expects the wizard to stay on the URL step, showing the matching message each time.
 */
package de.zenbeto.sls.subato.intellij.core.taskimp;

import static de.zenbeto.sls.subato.intellij.core.Standin.await;
import static de.zenbeto.sls.subato.intellij.core.Standin.awaitDialog;
import static de.zenbeto.sls.subato.intellij.core.Standin.awaitNoDialog;
import static de.zenbeto.sls.subato.intellij.core.Standin.click;
import static de.zenbeto.sls.subato.intellij.core.Standin.find;
import static de.zenbeto.sls.subato.intellij.core.login.LoginTest.dialogText;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.openapi.project.Project;

import de.zenbeto.sls.subato.intellij.core.Standin;
import de.zenbeto.sls.subato.intellij.core.common.SubatoFrontendUrlFactory;

import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import standin.Actions;
import standin.Ide;

class ImportByUrlTest {

    static JDialog openWizard() {
        // Queued with Standin.later, so this thread is free to wait in awaitDialog until the
        // wizard shows.
        Standin.later(() -> Actions.perform(ImportTaskByURLAction.class.getName()));
        return awaitDialog();
    }

    /** Types the URL and presses "Weiter". */
    static void next(JDialog wizard, String url) {
        Ide.onEdt(() -> {
            // The filter accepts every field, so the first JTextField in the wizard gets the URL.
            // The URL step must therefore have its URL field first.
            find(wizard, JTextField.class, f -> true).get(0).setText(url);
            return null;
        });
        click(wizard, "Weiter");
    }

    /**
     * Built by the plugin's own factory, so the tests follow whatever format getTaskUrl produces.
     */
    static String taskUrl(long exerciseId, long taskId) {
        return SubatoFrontendUrlFactory.getInstance().getTaskUrl(exerciseId, taskId);
    }

    @Test
    void taskUrlImportsTheTaskAfterTheSummary() {
        Project project = Tasks.loggedInProject();
        JDialog wizard = openWizard();
        next(wizard, taskUrl(10, 101));
        dialogText(wizard, "Übungsblatt 1: Rechnen (ID 10)");
        dialogText(wizard, "Fakultät (ID 101)");
        click(wizard, "Fertigstellen");
        // The import runs on after the dialog closes, so the test waits for no dialog and an idle
        // IDE, then polls until module ex10.tk101 exists.
        awaitNoDialog();
        Ide.awaitIdle();
        assertTrue(Files.isRegularFile(await(() -> Tasks.task(project, "ex10.tk101")).resolveContentRoot().toPath()
            .resolve("src/de/subato/rechnen/Fakultaet.java")));
    }

    /** UrlStep takes the task id from the last and the exercise id from the third last segment; each message differs from the one before. */
    @Test
    void badUrlsKeepTheWizardOnTheUrlWithTheirMessage() {
        Tasks.loggedInProject();
        JDialog wizard = openWizard();
        // With only two segments, the third last segment the exercise id needs is missing.
        next(wizard, "10/101");
        dialogText(wizard, "URL ungültig");
        next(wizard, taskUrl(99, 101));
        dialogText(wizard, "Übung existiert nicht");
        // A non-numeric exercise segment makes the URL invalid again.
        next(wizard, taskUrl(10, 101).replace("/10/", "/zehn/"));
        dialogText(wizard, "URL ungültig");
        next(wizard, taskUrl(10, 102));
        dialogText(wizard, "Aufgabe existiert nicht");
        next(wizard, taskUrl(12, 104));
        dialogText(wizard, "Aufgabe wird nicht unterstützt");
        // A relative path with the same segment layout is accepted. "Abbrechen" then closes the
        // wizard without importing.
        next(wizard, "exercises/12/tasks/103");
        dialogText(wizard, "Sortieren durch Einfügen (ID 103)");
        click(wizard, "Abbrechen");
        awaitNoDialog();
    }
}
