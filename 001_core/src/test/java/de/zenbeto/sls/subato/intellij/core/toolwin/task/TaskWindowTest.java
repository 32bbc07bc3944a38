/*
 * Drives the plugin end to end against a local server, checking what the "Aufgabe" pane shows,
 * which task is active and which URL was last handed to the browser. The first four tests log
 * alice in and import tasks of exercise 10 into a fresh project through projectWith, then act on
 * editor tabs, tool windows and actions. UI work runs through Ide.onEdt, and changes are followed
 * by Ide.awaitIdle or an await poll so that assertions see settled state. Browser opens are read
 * from Notifications.browsed, whose last entry lastBrowsed returns, and frontend builds the
 * expected URL from the port of Standin.servers. The last test needs no login and calls
 * TaskContentRenderer directly on crafted HTML.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin.task;

import static de.zenbeto.sls.subato.intellij.core.Standin.await;
import static de.zenbeto.sls.subato.intellij.core.Standin.awaitDialog;
import static de.zenbeto.sls.subato.intellij.core.Standin.awaitNoDialog;
import static de.zenbeto.sls.subato.intellij.core.Standin.awaitNotification;
import static de.zenbeto.sls.subato.intellij.core.Standin.click;
import static de.zenbeto.sls.subato.intellij.core.Standin.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.components.JBList;
import com.intellij.ui.treeStructure.Tree;

import de.zenbeto.sls.subato.intellij.core.Standin;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.LogoutReason;
import de.zenbeto.sls.subato.intellij.core.common.SubatoFrontendUrlFactory;
import de.zenbeto.sls.subato.intellij.core.editor.ActiveTaskManager;
import de.zenbeto.sls.subato.intellij.core.login.LoginTest;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;
import de.zenbeto.sls.subato.intellij.core.submit.GlobalSubmitAction;
import de.zenbeto.sls.subato.intellij.core.taskimp.ImportTaskAction;
import de.zenbeto.sls.subato.intellij.core.toolwin.ViewInBrowserAction;
import de.zenbeto.sls.subato.intellij.core.toolwin.taskimp.term.TermComboBox;

import java.awt.Color;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;

import standin.Actions;
import standin.EditorTabs;
import standin.Ide;
import standin.Notifications;
import standin.ToolWindowImpl;
import standin.ToolWindows;
import standin.TreeNodes;
import standin.Vfs;

/**
 * The "Aufgabe" tool window following the active task, and opening Subato pages in the browser.
 */
public class TaskWindowTest {

    /** Alice logged in, a new project with the tasks imported (their template files open, the last one selected). */
    public static Project projectWith(long exerciseId, long... taskIds) {
        Standin.start();
        // Logging out before logging in resets any session an earlier test left behind, so alice's
        // login starts from the same state each time.
        AuthService.getInstance().logOut(LogoutReason.MANUAL, null);
        LoginTest.logIn("alice", "alice");
        Project project = Standin.subatoProject();
        Standin.importTasks(project, exerciseId, taskIds);
        // Notifications raised by login and import are cleared here, so a test that awaits a
        // notification only sees ones its own steps caused.
        Notifications.shown.clear();
        return project;
    }

    /** A file of the project, e.g. "ex10.tk100/src/de/subato/rechnen/Rechner.java". */
    public static VirtualFile file(Project project, String path) {
        return Vfs.find(Path.of(project.getBasePath(), path));
    }

    /**
     * These are the template files of tasks 100 and 101 of exercise 10, and the folder name
     * carries both ids; selecting either file is what makes its task active in the tests below.
     */
    public static final String RECHNER = "ex10.tk100/src/de/subato/rechnen/Rechner.java";
    public static final String FAKULTAET = "ex10.tk101/src/de/subato/rechnen/Fakultaet.java";

    static void select(Project project, String path) {
        // Opens or reselects the file's tab on the EDT, then waits for idle so that listeners
        // reacting to the selection have run before the caller asserts.
        Ide.onEdt(() -> EditorTabs.of(project).open(file(project, path), true));
        Ide.awaitIdle();
    }

    static void close(Project project, String path) {
        Ide.onEdt(() -> {
            EditorTabs.of(project).close(file(project, path));
            // The lambda returns null only to fit the value-returning lambda that Ide.onEdt takes
            // here; the caller needs no result.
            return null;
        });
        Ide.awaitIdle();
    }

    public static Long activeTaskId(Project project) {
        SubatoTaskContext task = project.getService(ActiveTaskManager.class).getCurrentTaskContext();
        // Gives null when no task is active, for example after the last task file is closed, as
        // the closing test checks.
        return task == null ? null : task.getState().getTaskId();
    }

    /** The visible browser pane of "Aufgabe" once it shows the text. */
    static JEditorPane awaitShown(Project project, String text) {
        ToolWindowImpl window = ToolWindows.get(project, "Aufgabe");
        // Polls until a pane exists whose grandparent is visible and whose HTML contains the text.
        // The visibility check ignores panes that sit in the component tree but are not currently
        // shown.
        return await(() -> find(window.getComponent(), JEditorPane.class,
            p -> p.getParent().getParent().isVisible() && p.getText().contains(text)).stream().findFirst().orElse(null));
    }

    static String frontend(String path) {
        return "http://127.0.0.1:" + Standin.servers.getSubatoPort() + "/" + path;
    }

    static String lastBrowsed() {
        // Throws when nothing has been browsed yet, since index -1 is out of range.
        return Notifications.browsed.get(Notifications.browsed.size() - 1);
    }

    @Test
    void aufgabeShowsTheSelectedTasksDescriptionAndOpensLinksOutside() {
        Project project = projectWith(10, 100, 101);
        select(project, RECHNER);
        JEditorPane pane = awaitShown(project, "Summe und Maximum");
        // The rendered HTML is read on the EDT. wholeText is used because it keeps the newlines
        // and runs of spaces of the first code block, which text() would collapse.
        Element code = Jsoup.parse(Ide.<String>onEdt(pane::getText)).selectFirst("pre code");
        assertTrue(code.wholeText().startsWith("Zahlen folge = Zahlen.von(3, 7, -2);\nRechner.summe(folge);   // 8\n"), code.wholeText());

        // Takes the href of the first anchor from the Swing document model the pane actually
        // holds, not from the source HTML.
        String href = Ide.onEdt(() -> (String) ((HTMLDocument) pane.getDocument()).getIterator(HTML.Tag.A).getAttributes().getAttribute(HTML.Attribute.HREF));
        Ide.onEdt(() -> {
            // Fires an ACTIVATED event as a click would, with a null URL, so only the description
            // carries the link.
            pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, href));
            return null;
        });
        // The outside link must end up in Notifications.browsed, meaning it was handed to the
        // browser.
        assertEquals("https://docs.oracle.com/javase/tutorial/java/nutsandbolts/arrays.html", lastBrowsed());

        // Selecting the other task's file must switch the pane to that task's description.
        select(project, FAKULTAET);
        awaitShown(project, "Fakultaet.berechne(int n)");
    }

    @Test
    void titleActionSolutionPopupAndSubmitNotificationOpenTheFrontend() {
        Project project = projectWith(10, 100, 101);
        // The test relies on title action 0 being the one that opens the current task in the
        // browser.
        AnAction openTask = ToolWindows.get(project, "Aufgabe").getTitleActions().get(0);
        select(project, RECHNER);
        // The perform result must be true, and the browsed URL must be the page of task 100, the
        // task of the selected Rechner file.
        assertTrue(Ide.onEdt(() -> Actions.perform(openTask, null)));
        assertEquals(frontend("exercises/10/tasks/100"), lastBrowsed());

        // Counting stored solutions before submitting lets the new one be found at index before,
        // whatever earlier tests submitted.
        int before = Standin.servers.getSolutions().size();
        Notifications.shown.clear();
        // The submit is started through Standin.later so that this thread stays free to find the
        // dialog the action opens and click Abgeben in it.
        Standin.later(() -> Actions.perform(GlobalSubmitAction.class.getName()));
        click(awaitDialog(), "Abgeben");
        awaitNoDialog();
        // Polls until the server holds one more solution and takes its id. Both the notification
        // action and the Lösungen list must link to that id.
        long id = await(() -> Standin.servers.getSolutions().size() > before ? Standin.servers.getSolutions().get(before) : null).id();
        Notifications.Shown submitted = awaitNotification("Lösung abgegeben");
        Ide.onEdt(() -> Actions.perform(submitted.actions().get(0), null));
        assertEquals(frontend("solutions/" + id), lastBrowsed());

        // Waits for the Lösungen list to fill, then runs ViewInBrowserAction on its first row.
        // That row must be the new solution, since its URL is the one expected.
        JBList<?> solutions = await(() -> find(ToolWindows.get(project, "Lösungen").getComponent(), JBList.class, l -> l.getModel().getSize() > 0)
            .stream().findFirst().orElse(null));
        Ide.onEdt(() -> {
            solutions.setSelectedIndex(0);
            return Actions.perform(new ViewInBrowserAction(), solutions);
        });
        assertEquals(frontend("solutions/" + id), lastBrowsed());
    }

    @Test
    void viewInBrowserOfImportTreeRowsGivesTheirFrontendUrls() {
        Project project = projectWith(10, 100);
        // Opens the Aufgabenimport tool window. Its term combo box and tree fill later, hence the
        // awaits.
        assertTrue(Ide.onEdt(() -> Actions.perform(ImportTaskAction.class.getName())));
        ToolWindowImpl window = ToolWindows.get(project, "Aufgabenimport");
        TermComboBox terms = await(() -> find(window.getComponent(), TermComboBox.class, c -> c.getItemCount() > 0).stream().findFirst().orElse(null));
        Ide.onEdt(() -> {
            // The tree is awaited only after a term is chosen, because the chosen term is what its
            // rows depend on.
            terms.setSelectedIndex(0);
            return null;
        });
        Tree tree = await(() -> find(window.getComponent(), Tree.class, t -> t.getRowCount() > 0).stream().findFirst().orElse(null));
        ViewInBrowserAction view = new ViewInBrowserAction();
        // The same action is run for three rows at different levels, course, exercise and task.
        // Each must browse its own page: course/3, exercises/10 and exercises/10/tasks/101.
        List<String> urls = Ide.onEdt(() -> List.of("Programmieren 2", "Übungsblatt 1: Rechnen", "Fakultät").stream().map(row -> {
            tree.setSelectionPath(path(tree, row));
            Actions.perform(view, tree);
            return lastBrowsed();
        }).toList());
        assertEquals(List.of(frontend("course/3"), frontend("exercises/10"), frontend("exercises/10/tasks/101")), urls);
        assertEquals(frontend("profile"), SubatoFrontendUrlFactory.getInstance().getProfileUrl());
    }

    private static TreePath path(Tree tree, String text) {
        // Walks the whole tree depth first and matches rows by the text TreeNodes.present gives,
        // which is what the user sees. The first match wins, and a missing row fails with its
        // name.
        for (Object n : Collections.list(((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration()))
            if (n instanceof DefaultMutableTreeNode node && node.getUserObject() instanceof AbstractTreeNode<?> value
                && text.equals(TreeNodes.present(value, List.of()).text())) return new TreePath(node.getPath());
        throw new AssertionError("no row " + text);
    }

    @Test
    void closingAFileHandsTheActiveTaskToTheEditorSelectedNext() {
        Project project = projectWith(10, 100, 101);
        // After import, the last imported task, 101, is active because its file is the selected
        // tab.
        assertEquals(101L, activeTaskId(project));
        // Closing Fakultaet leaves Rechner as the selected editor, so task 100 takes over and its
        // description shows.
        close(project, FAKULTAET);
        assertEquals(100L, activeTaskId(project));
        awaitShown(project, "Summe und Maximum");
        // With no task file open, nothing may be active, no pane may be visible and the open-task
        // title action must be disabled.
        close(project, RECHNER);
        assertNull(activeTaskId(project));
        ToolWindowImpl window = ToolWindows.get(project, "Aufgabe");
        assertTrue(Ide.onEdt(() -> find(window.getComponent(), JEditorPane.class, p -> p.getParent().getParent().isVisible()).isEmpty()));
        AnAction openTask = window.getTitleActions().get(0);
        // Element 1 of the update result is the flag asserted false here: opening a task must not
        // be possible without an active task.
        assertFalse((Boolean) Ide.onEdt(() -> Actions.update(openTask, Actions.event(null, openTask)))[1]);
    }

    @Test
    void contentIsCleanedOfScriptsAndScriptLinksAndKeepsItsCodeBlocks() {
        // Needs no login, since it only renders HTML for a project.
        Project project = Standin.subatoProject();
        // The input mixes an onclick handler, a script element and a javascript: link with an
        // ordinary link and two code blocks holding escaped characters.
        String html = Ide.onEdt(() -> new TaskContentRenderer(project).renderContent("""
            <p onclick="steal()">Text<script>steal()</script> <a href="javascript:steal()">böse</a> <a href="https://subato.de/hilfe">gut</a></p>
            <pre><code>if (a &lt; b &amp;&amp; c) { x(); }</code></pre><pre><code>int y;</code></pre>""", new TaskContentRenderer.Options(Color.BLACK, Color.WHITE)));
        Element container = Jsoup.parse(html).selectFirst(".container");
        assertFalse(container.html().contains("steal"), container.html());
        // Only the ordinary link keeps an href. The javascript: link keeps its text, böse, as the
        // next check shows, and the escaped characters come back as < and && when read as text.
        assertEquals(List.of("https://subato.de/hilfe"), container.select("a[href]").eachAttr("href"));
        assertEquals("Text böse gut", container.selectFirst("p").text());
        assertEquals(List.of("if (a < b && c) { x(); }", "int y;"), container.select("pre code").eachText());
    }
}
