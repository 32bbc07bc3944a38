/*
 * Tests the "Lösungen" tool window and the parsing of evaluation results. Helpers find the
 * window's SolutionList and the EvalResultTabbedPane of the selected solution. Other helpers type
 * into the active task's template document or submit a broken file straight through
 * SubmissionService. The tests check a list row and its tabs, loading over forty solutions by
 * scrolling, and that another task's solutions stay out of the list, also across a project reopen.
 * They also parse each test status from JSON. frame holds the window that show displays, and
 * closeFrame disposes it after each test.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin.solution;

import static de.zenbeto.sls.subato.intellij.core.Standin.await;
import static de.zenbeto.sls.subato.intellij.core.Standin.awaitNotification;
import static de.zenbeto.sls.subato.intellij.core.Standin.find;
import static de.zenbeto.sls.subato.intellij.core.Standin.servers;
import static de.zenbeto.sls.subato.intellij.core.submit.SubmitTest.activeTask;
import static de.zenbeto.sls.subato.intellij.core.submit.SubmitTest.openSubmit;
import static de.zenbeto.sls.subato.intellij.core.submit.SubmitTest.projectWith;
import static de.zenbeto.sls.subato.intellij.core.submit.SubmitTest.selectTaskNode;
import static de.zenbeto.sls.subato.intellij.core.submit.SubmitTest.submit;
import static de.zenbeto.sls.subato.intellij.core.toolwin.task.TaskWindowTest.FAKULTAET;
import static de.zenbeto.sls.subato.intellij.core.toolwin.task.TaskWindowTest.RECHNER;
import static de.zenbeto.sls.subato.intellij.core.toolwin.task.TaskWindowTest.file;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;

import de.zenbeto.sls.subato.intellij.core.Standin;
import de.zenbeto.sls.subato.intellij.core.api.dto.ErrorResult;
import de.zenbeto.sls.subato.intellij.core.api.dto.EvalResultDetail;
import de.zenbeto.sls.subato.intellij.core.api.dto.FailureResult;
import de.zenbeto.sls.subato.intellij.core.api.dto.PendingResult;
import de.zenbeto.sls.subato.intellij.core.api.dto.SuccessResult;
import de.zenbeto.sls.subato.intellij.core.api.dto.TestResult;
import de.zenbeto.sls.subato.intellij.core.api.dto.Testcase;
import de.zenbeto.sls.subato.intellij.core.api.dto.Testsuite;
import de.zenbeto.sls.subato.intellij.core.api.dto.TimeoutResult;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.guard.AuthGuard;
import de.zenbeto.sls.subato.intellij.core.api.service.SolutionFile;
import de.zenbeto.sls.subato.intellij.core.api.service.SubmissionService;
import de.zenbeto.sls.subato.intellij.core.api.service.SubmitOptions;
import de.zenbeto.sls.subato.intellij.core.api.service.SubmitSolutionRequest;
import de.zenbeto.sls.subato.intellij.core.common.JsonService;
import de.zenbeto.sls.subato.intellij.core.icons.MyIcons;
import de.zenbeto.sls.subato.intellij.core.submit.GlobalSubmitAction;
import de.zenbeto.sls.subato.intellij.core.submit.SubmitAction;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.DocumentImpl;
import standin.EditorTabs;
import standin.Ide;
import standin.ToolWindows;

/**
 * The "Lösungen" tool window: the active task's solutions, page by page, and the evaluation of the selected one.
 */
public class SolutionsTest {

    static JComponent window(Project project) {
        return ToolWindows.get(project, "Lösungen").getComponent();
    }

    /**
     * Set only by show. It stays null in tests that never show the window, which closeFrame checks
     * for.
     */
    private JFrame frame;

    /** Shows the tool window in a frame of its own, as it stands open beside the editor. */
    void show(Project project) {
        // A frame gives the components real sizes, and awaitTabs waits for those.
        frame = Standin.showInFrame(window(project));
    }

    @AfterEach
    void closeFrame() {
        if (frame != null) Ide.onEdt(() -> {
            frame.dispose();
            return null;
        });
    }

    static SolutionList list(Project project) {
        // Takes the first SolutionList without waiting, so the window must already be built.
        return Ide.onEdt(() -> find(window(project), SolutionList.class, l -> true).get(0));
    }

    /** The shown evaluation, once its tab titles are the expected ones and it is laid out. */
    static EvalResultTabbedPane awaitTabs(Project project, String... titles) {
        return await(() -> find(window(project), EvalResultTabbedPane.class, p -> {
            // A pane of zero width is not laid out yet and never matches, so callers must have
            // shown the window first.
            if (p.getWidth() == 0) return false;
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < p.getTabCount(); i++) shown.add(p.getTitleAt(i));
            // Titles must match exactly and in order. For example, a solution that fails to
            // compile matches only "Compiler".
            return shown.equals(List.of(titles));
        }).stream().findFirst().orElse(null));
    }

    static void type(Project project, String text) {
        Ide.onEdt(() -> {
            ((DocumentImpl) FileDocumentManager.getInstance()
                .getDocument(standin.Vfs.file(activeTask(project).resolveTemplateFile().file().toPath()))).edit(text);
            return null;
        });
    }

    /** Submits a broken Rechner.java for the task of exercise 10 straight to the server, evaluated at once. */
    static long submitBroken(long taskId) {
        // A wait of zero makes the server evaluate at once. The finally block sets it back to 8
        // even when submit throws.
        servers.setSubmitWaitSeconds(0);
        try {
            // Sends the bytes of "kaputt" as Rechner.java for exercise 10 with default options,
            // and returns the id the server gives the solution.
            return SubmissionService.getInstance().submit(new SubmitSolutionRequest().setExerciseId(10).setTaskId(taskId)
                .setFile(new SolutionFile("kaputt".getBytes(), "text/x-java", "Rechner.java")).setOptions(new SubmitOptions()),
                AuthGuard.getInstance().refreshAuthenticationIfRequired()).id();
        } finally {
            servers.setSubmitWaitSeconds(8);
        }
    }

    static String row(SolutionList list, int index) {
        // Renders the row with the list's own renderer, unselected and without focus, and reads
        // the label text as it would be shown.
        return Ide.onEdt(() -> ((JLabel) list.getCellRenderer()
            .getListCellRendererComponent(list, list.getModel().getElementAt(index), index, false, false)).getText());
    }

    @Test
    void aHalfRightSolutionPassesOneTestAndABrokenOneDoesNotCompile() {
        Project project = projectWith(10, 100);
        show(project);
        // summe adds up correctly, while maximum prints and returns 0. So one of two tests passes,
        // and the print appears in the "Ausführung" tab.
        type(project, """
            package de.subato.rechnen;
            public class Rechner {
                public static int summe(Zahlen folge) {
                    int s = 0;
                    for (int i = 0; i < folge.anzahl(); i++) s += folge.get(i);
                    return s;
                }
                public static int maximum(Zahlen folge) {
                    System.out.println("Maximum gesucht");
                    return 0;
                }
            }
            """);
        submit(openSubmit(GlobalSubmitAction.class), "");
        SolutionList list = list(project);
        // Row 0 holds the newest solution.
        assertTrue(row(list, 0).contains("1 / 2 Tests korrekt (50%)"), row(list, 0));
        EvalResultTabbedPane tabs = awaitTabs(project, "Compiler", "Testfälle", "Ausführung");
        // One TestcasePanel per test case, in suite order. The first label of each panel carries
        // the test name and its pass or fail icon.
        List<TestcasePanel> cases = Ide.onEdt(() -> find(tabs, TestcasePanel.class, p -> true));
        JLabel summe = Ide.onEdt(() -> find(cases.get(0), JLabel.class, l -> true).get(0));
        JLabel maximum = Ide.onEdt(() -> find(cases.get(1), JLabel.class, l -> true).get(0));
        assertEquals(List.of("de.subato.rechnen.RechnerTest #summe", "de.subato.rechnen.RechnerTest #maximum"),
            List.of(summe.getText(), maximum.getText()));
        assertSame(MyIcons.TestPassed, summe.getIcon());
        assertSame(MyIcons.TestFailed, maximum.getIcon());
        // Tab index 2 is "Ausführung", per the titles awaited above, and its text pane shows the
        // program output.
        assertTrue(Ide.onEdt(() -> find((JComponent) tabs.getComponentAt(2), JTextPane.class, t -> true).get(0).getText())
            .contains("Maximum gesucht"));

        type(project, "package de.subato.rechnen;\npublic class Rechner { kaputt }\n");
        submit(openSubmit(GlobalSubmitAction.class), "");
        // The list now holds both solutions.
        assertEquals(2, Ide.onEdt(() -> list.getModel().getSize()));
        EvalResultTabbedPane broken = awaitTabs(project, "Compiler");
        assertSame(MyIcons.TestFailed, broken.getIconAt(0));
        String output = Ide.onEdt(() -> find(broken, JTextPane.class, t -> true).get(0).getText());
        assertTrue(output.contains("de/subato/rechnen/Rechner.java"), output);
    }

    @Test
    void moreThanFortySolutionsLoadPageByPageOnScrolling() {
        Project project = projectWith(10, 100);
        List<Long> ids = new ArrayList<>();
        // 41 solutions, one more than the 40 the list is awaited to hold before scrolling.
        for (int i = 0; i < 41; i++) ids.add(submitBroken(100));
        var template = standin.Vfs.file(activeTask(project).resolveTemplateFile().file().toPath());
        // The template is closed and opened again as the active editor, after which the list is
        // awaited at 40 entries.
        Ide.onEdt(() -> {
            EditorTabs.of(project).close(template);
            return EditorTabs.of(project).open(template, true);
        });

        SolutionList list = await(() -> {
            SolutionList l = list(project);
            return l.getModel().getSize() == 40 ? l : null;
        });
        show(project);
        Ide.onEdt(() -> {
            // The list sits in a viewport inside a JScrollPane, hence the two getParent calls.
            // Scrolling to the maximum makes the list grow to 41.
            JScrollBar bar = ((JScrollPane) list.getParent().getParent()).getVerticalScrollBar();
            bar.setValue(bar.getMaximum());
            return null;
        });
        await(() -> list.getModel().getSize() == 41);
        // Newest first: element 0 is the last id submitted (index 40), and element 40 is the
        // first.
        assertEquals(List.of(ids.get(40), ids.get(0)), Ide.onEdt(() -> List.of(list.getModel().getElementAt(0).id(), list.getModel().getElementAt(40).id())));
    }

    @Test
    void aSolutionOfAnotherThanTheActiveTaskIsNotListed() {
        Project project = projectWith(10, 100, 101);
        // Task 100 has a solution on the server before either editor opens.
        submitBroken(100);
        // task 100's page, still loading when task 101 becomes active, stays out of 101's list
        Ide.onEdt(() -> {
            EditorTabs.of(project).open(file(project, RECHNER), true);
            return EditorTabs.of(project).open(file(project, FAKULTAET), true);
        });
        Ide.awaitIdle();
        assertEquals(0, Ide.onEdt(() -> list(project).getModel().getSize()));

        // The active task is read instead of assumed. The other one of 100 and 101 is then
        // selected and submitted, and the list must stay empty because that submission is not for
        // the active task.
        long active = activeTask(project).getState().getTaskId();
        selectTaskNode(project, active == 100 ? 101 : 100);
        submit(openSubmit(SubmitAction.class), "");
        awaitNotification("Lösung abgegeben");
        assertEquals(0, Ide.onEdt(() -> list(project).getModel().getSize()));

        Path base = Path.of(project.getBasePath());
        // Closes and reopens the project to check that submitting still works afterwards.
        Ide.closeProject(project);
        Project reopened = Ide.openProject(base);
        Ide.awaitIdle();
        // Earlier notifications are cleared, so awaitNotification can only match the new
        // submission.
        standin.Notifications.shown.clear();
        selectTaskNode(reopened, 100);
        submit(openSubmit(SubmitAction.class), "");
        awaitNotification("Lösung abgegeben");
    }

    @Test
    void resultKindsAreReadFromJson() {
        // One test case per result status: success, failure, error, timeout and pending.
        String json = """
            [{"id":"T#a","name":"a","className":"T","result":{"status":"success"},"stdout":"","stderr":""},
             {"id":"T#b","name":"b","className":"T","result":{"status":"failure","message":"expected:<7> but was:<0>","details":"at T.b"},"stdout":"","stderr":""},
             {"id":"T#c","name":"c","className":"T","result":{"status":"error","message":"NullPointerException","details":"at T.c"},"stdout":"","stderr":""},
             {"id":"T#d","name":"d","className":"T","result":{"status":"timeout","timeout":3},"stdout":"","stderr":""},
             {"id":"T#e","name":"e","className":"T","result":{"status":"pending"},"stdout":"","stderr":""}]""";
        // Starts the environment so that JsonService.getInstance is available.
        Standin.start();
        List<Testcase> cases = JsonService.getInstance().parseList(json, Testcase.class);
        assertInstanceOf(SuccessResult.class, cases.get(0).result());
        FailureResult failure = assertInstanceOf(FailureResult.class, cases.get(1).result());
        assertEquals(List.of("expected:<7> but was:<0>", "at T.b"), List.of(failure.getMessage(), failure.getDetails()));
        ErrorResult error = assertInstanceOf(ErrorResult.class, cases.get(2).result());
        assertEquals(List.of("NullPointerException", "at T.c"), List.of(error.getMessage(), error.getDetails()));
        // The timeout value 3 is read into getTimeout.
        assertEquals(3, assertInstanceOf(TimeoutResult.class, cases.get(3).result()).getTimeout());
        assertInstanceOf(PendingResult.class, cases.get(4).result());
        // A pane built from a test result alone, with null as the second argument, selects the
        // "Testfälle" tab.
        EvalResultTabbedPane testsOnly = Ide.onEdt(() -> new EvalResultTabbedPane(new EvalResultDetail(new TestResult(new Testsuite(cases), 0.2, ""), null)));
        assertEquals("Testfälle", Ide.onEdt(() -> testsOnly.getTitleAt(testsOnly.getSelectedIndex())));

        List<String> messages = Ide.onEdt(() -> cases.stream().map(c -> {
            JTextPane message = find(new TestcasePanel(c), JTextPane.class, t -> true).get(0);
            // A hidden message pane counts as an empty string, which is what the success case
            // gives.
            return message.isVisible() ? message.getText() : "";
        }).toList());
        assertEquals("", messages.get(0));
        assertEquals("expected:<7> but was:<0>", messages.get(1));
        assertTrue(messages.get(3).contains("Timeout") && messages.get(4).contains("nicht ausgeführt"), messages.toString());
        assertSame(MyIcons.TestPending, Ide.onEdt(() -> find(new TestcasePanel(cases.get(4)), JLabel.class, l -> true).get(0).getIcon()));
    }
}
