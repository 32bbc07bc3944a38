/*
 * Verifies that a consenting user's actions in the IDE end up as events in local storage, in the
 * order they happen. Tests drive the IDE as a user would, then wait for each event through expect,
 * which moves a cursor past every event it returns. Other tests check that edits are throttled per
 * template file, that only a task's template file yields file events, and that nothing is stored
 * without consent.
 */
package de.zenbeto.sls.subato.intellij.core.fides.event;

import static de.zenbeto.sls.subato.intellij.core.Standin.awaitDialog;
import static de.zenbeto.sls.subato.intellij.core.Standin.awaitNoDialog;
import static de.zenbeto.sls.subato.intellij.core.Standin.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import de.zenbeto.sls.subato.intellij.core.Standin;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.LogoutReason;
import de.zenbeto.sls.subato.intellij.core.common.SystemIdService;
import de.zenbeto.sls.subato.intellij.core.fides.TimeSyncScheduler;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.CompileEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.Event;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileCreateEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileDeleteEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileEditEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileImportEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileInitEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileResetEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileSaveEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.LoginEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.LogoutEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.RunEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.SessionEndEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.SessionStartEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.SubmitEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.TimeSyncEvent;
import de.zenbeto.sls.subato.intellij.core.fides.pseudonym.PseudonymService;
import de.zenbeto.sls.subato.intellij.core.login.LoginTest;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;
import de.zenbeto.sls.subato.intellij.core.project.view.node.TaskInstanceNode;

import java.nio.file.Path;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Actions;
import standin.BuildRun;
import standin.DocumentImpl;
import standin.EditorTabs;
import standin.Ide;
import standin.ProjectViewModel;
import standin.Vfs;

/**
 * Data collection: what a user with consent does leaves its events in the local event storage.
 */
public class DataCollectionTest {

    /**
     * Index just past the last event that expect returned; it lets repeated expects of one type
     * find successive events instead of the same one.
     */
    private int seen;

    /** Logged in as alice (with consent), her stored events deleted. */
    @BeforeEach
    void aliceWithoutEvents() {
        Standin.start();
        AuthService.getInstance().logOut(LogoutReason.MANUAL, null);
        LoginTest.logIn("alice", "alice");
        // Deletes what is stored so that this test's events begin near index 0, where seen starts.
        EventStorage.getInstance().deleteEvents(events());
        seen = 0;
    }

    public static List<Event> events() {
        // Caps the read at 100,000 events for the test account.
        return EventStorage.getInstance().getEvents(100_000, "alice");
    }

    /** Waits for the next stored event of the type after those already expected. */
    <T extends Event> T expect(Class<T> type) {
        // Scans only from seen onward, so earlier events of other types are passed over. Returning
        // null makes await poll again until a match arrives or 15 s pass.
        return type.cast(Standin.await(() -> {
            List<Event> events = events();
            for (int i = seen; i < events.size(); i++) {
                if (type.isInstance(events.get(i))) {
                    // For example, with seen at 2 and a match at index 4, seen becomes 5, and
                    // events 2 and 3 are never looked at again.
                    seen = i + 1;
                    return events.get(i);
                }
            }
            return null;
        }));
    }

    /** Waits for the first stored time sync. */
    public static TimeSyncEvent timeSync() {
        // Takes the first stored time sync without touching seen, so it can be read out of order
        // with expect.
        return Standin.await(() -> events().stream().filter(TimeSyncEvent.class::isInstance).map(TimeSyncEvent.class::cast)
            .findFirst().orElse(null));
    }

    static Project projectWithTask(long exerciseId, long... taskIds) {
        Project project = Standin.subatoProject();
        Standin.importTasks(project, exerciseId, taskIds);
        return project;
    }

    static SubatoTaskContext task(Project project, int index) {
        var subatoProject = SubatoProjectService.getInstance().getSubatoProject(project);
        return subatoProject.getTask(subatoProject.getTaskModules().get(index));
    }

    static VirtualFile template(SubatoTaskContext task) {
        // Maps the task's template file on disk to its VirtualFile, which is the file the events
        // follow.
        return Vfs.find(task.resolveTemplateFile().file().toPath());
    }

    /** Opens the file in an editor tab and types the text at its end. */
    static void type(Project project, VirtualFile file, String text) {
        Ide.onEdt(() -> {
            EditorTabs.of(project).open(file, true);
            DocumentImpl document = (DocumentImpl) FileDocumentManager.getInstance().getDocument(file);
            // The file is opened in a tab first, then its whole text is replaced with the old text
            // plus the addition, which the document registers as an edit.
            document.edit(document.getText() + text);
            return null;
        });
    }

    static void save() {
        Ide.onEdt(() -> {
            FileDocumentManager.getInstance().saveAllDocuments();
            return null;
        });
    }

    /** Logs out and tries to log in as bob, who has not consented: the consent is gone. */
    public static void loseConsent() {
        AuthService.getInstance().logOut(LogoutReason.MANUAL, null);
        // Submitting the login of an account without consent makes the dialog show the consent
        // text; cancelling then leaves no consent cached.
        JDialog login = LoginTest.openLogin();
        LoginTest.submit(login, "bob", "bob");
        LoginTest.dialogText(login, "Einwilligung");
        click(login, "Abbrechen");
        awaitNoDialog();
    }

    /** Runs an action as the menu does and answers its dialog. */
    static void performAndConfirm(String actionId, String button) {
        // Performs the action later on the EDT because its confirmation dialog is modal and would
        // block this thread; the click then answers it.
        Standin.later(() -> Actions.perform(actionId));
        click(awaitDialog(), button);
        awaitNoDialog();
        Ide.awaitIdle();
    }

    @Test
    void aSessionLeavesItsEventsInTheStorage() throws Exception {
        // Drops any sync job left by an earlier test.
        TimeSyncScheduler.getInstance().dispose();
        Project project = projectWithTask(10, 100);
        expect(SessionStartEvent.class);
        assertEquals(100, expect(FileImportEvent.class).getTaskId());
        // Closing and reopening gives a second session; the checks at the end compare events
        // against that session's start event.
        Ide.closeProject(project);
        expect(SessionEndEvent.class);

        Project reopened = Ide.openProject(Path.of(project.getBasePath()));
        Ide.awaitIdle();
        SessionStartEvent start = expect(SessionStartEvent.class);
        SubatoTaskContext task = task(reopened, 0);
        VirtualFile template = template(task);
        TimeSyncEvent sync = timeSync();
        // On reopen, a file init event holding the template's content follows the session start.
        assertTrue(expect(FileInitEvent.class).getSnapshot().content().contains("class Rechner"));
        type(reopened, template, "// eins\n");
        assertTrue(expect(FileEditEvent.class).getSnapshot().content().endsWith("// eins\n"));
        save();
        assertTrue(expect(FileSaveEvent.class).getSnapshot().content().endsWith("// eins\n"));

        VirtualFile folder = template.getParent();
        // Renaming the template away counts as its deletion and renaming it back as a creation;
        // moving it into and out of a subfolder behaves the same.
        Vfs.rename(template, "Alt.java");
        expect(FileDeleteEvent.class);
        Vfs.rename(template, "Rechner.java");
        expect(FileCreateEvent.class);
        Vfs.move(template, Vfs.createDirectory(folder, "anders"));
        expect(FileDeleteEvent.class);
        Vfs.move(template, folder);
        expect(FileCreateEvent.class);

        // A successful build and a run with exit code 0 must appear in the compile and run events.
        assertTrue(BuildRun.build(reopened));
        assertTrue(expect(CompileEvent.class).isSuccess());
        assertEquals(0, BuildRun.run(reopened));
        assertEquals(0, expect(RunEvent.class).getExitCode());
        performAndConfirm("de.zenbeto.sls.subato.intellij.core.submit.GlobalSubmitAction", "Abgeben");
        assertTrue(expect(SubmitEvent.class).getSnapshot().content().endsWith("// eins\n"));

        Vfs.delete(template);
        expect(FileDeleteEvent.class);
        // Recreating the template as an empty file yields a create event with empty content.
        // Resetting with that file open in an editor then yields a reset event.
        VirtualFile empty = Vfs.createFile(folder, "Rechner.java");
        assertEquals("", expect(FileCreateEvent.class).getSnapshot().content());
        Ide.onEdt(() -> EditorTabs.of(reopened).open(empty, true));
        performAndConfirm("de.zenbeto.sls.subato.intellij.core.project.reset.GlobalResetAction", "Zurücksetzen");
        expect(FileResetEvent.class);

        Ide.onEdt(() -> {
            JTree tree = new JTree();
            ProjectViewModel view = ProjectViewModel.of(reopened);
            view.install(tree);
            TreePath path = new TreePath(view.getRoot());
            // Follows the first child at each level down to a task node, then selects it so that
            // the delete action targets that task.
            while (!(path.getLastPathComponent() instanceof TaskInstanceNode))
                path = path.pathByAddingChild(view.getChild(path.getLastPathComponent(), 0));
            tree.setSelectionPath(path);
            return null;
        });
        performAndConfirm("$Delete", "Löschen");
        assertEquals(100, expect(FileDeleteEvent.class).getTaskId());

        AuthService.getInstance().logOut(LogoutReason.MANUAL, null);
        assertEquals(LogoutReason.MANUAL, expect(LogoutEvent.class).getLogoutReason());
        LoginTest.logIn("alice", "alice");
        expect(LoginEvent.class);
        Ide.closeProject(reopened);
        SessionEndEvent end = expect(SessionEndEvent.class);

        // From the reopened session's start onward, every event must carry that session id, the
        // newest pseudonym, this system's id, the plugin version and a code-completion flag. The
        // session end's offset must equal the sync offset.
        List<Event> events = events();
        String pseudonym = PseudonymService.getInstance().getPseudonymState("alice").getNewestPseudonym();
        assertNotNull(sync.getOffset());
        assertEquals(sync.getOffset(), end.getTimeOffset());
        for (Event event : events.subList(events.indexOf(start), events.size())) {
            assertEquals(start.getSessionId(), event.getSessionId(), event.toString());
            assertEquals(pseudonym, event.getPseudonym());
            assertEquals(SystemIdService.getInstance().getOrGenerateId(), event.getSystemId());
            assertEquals("3.0.2", event.getPluginVersion());
            assertNotNull(event.isCodeCompletionEnabled());
        }
    }

    @Test
    void typingIsThrottledPerTemplateFile() {
        Project project = projectWithTask(10, 100, 101);
        SubatoTaskContext first = task(project, 0);
        SubatoTaskContext second = task(project, 1);
        type(project, template(first), "// eins\n");
        type(project, template(first), "// zwei\n");
        type(project, template(second), "// drei\n");
        // Waits 1.5 s, then expects one edit event per template file, the first holding both lines
        // typed into it.
        Standin.sleep(1500);
        List<FileEditEvent> edits = events().stream().filter(FileEditEvent.class::isInstance).map(FileEditEvent.class::cast).toList();
        assertEquals(List.of(first.getState().getTaskId(), second.getState().getTaskId()), edits.stream().map(FileEditEvent::getTaskId).toList());
        assertTrue(edits.get(0).getSnapshot().content().endsWith("// eins\n// zwei\n"));
    }

    @Test
    void onlyTheTemplateFileOfATaskCounts() throws Exception {
        Project project = projectWithTask(10, 100);
        expect(FileImportEvent.class);
        // Remembers where this test's own events begin, just after the import event.
        int from = seen;
        VirtualFile template = template(task(project, 0));
        // Creating, typing into, saving, renaming, moving and deleting a non-template file in the
        // task folder must store no events.
        VirtualFile other = Vfs.createFile(template.getParent(), "Hilfe.java");
        type(project, other, "class Hilfe {}\n");
        save();
        Vfs.rename(other, "Hilfe2.java");
        Vfs.move(other, Vfs.createDirectory(template.getParent(), "anders"));
        Vfs.delete(other);
        type(project, template, "// eins\n");
        expect(FileEditEvent.class);
        save();
        expect(FileSaveEvent.class);
        // Time syncs can arrive at any moment, so they are filtered out before comparing.
        assertEquals(List.of(FileEditEvent.class, FileSaveEvent.class), events().subList(from, seen).stream()
            .<Class<?>>map(Object::getClass).filter(type -> type != TimeSyncEvent.class).toList());
    }

    @Test
    void withoutConsentNothingIsStored() {
        Project project = projectWithTask(10, 100);
        loseConsent();
        // Counted after consent is lost; every action below must leave this count unchanged, and
        // the account without consent must have no events.
        long before = EventStorage.getInstance().getEventsCount("alice");

        Ide.closeProject(project);
        Project reopened = Ide.openProject(Path.of(project.getBasePath()));
        Ide.awaitIdle();
        VirtualFile template = template(task(reopened, 0));
        type(reopened, template, "// eins\n");
        save();
        BuildRun.build(reopened);
        Vfs.rename(template, "Alt.java");
        AuthService.getInstance().logOut(LogoutReason.MANUAL, null);
        Ide.closeProject(reopened);
        Standin.sleep(1500);
        assertEquals(before, EventStorage.getInstance().getEventsCount("alice"));
        assertEquals(0, EventStorage.getInstance().getEventsCount("bob"));
    }
}
