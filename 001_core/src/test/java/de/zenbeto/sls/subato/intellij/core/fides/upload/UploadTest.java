/*
 * Covers the manual UploadAction, the automated upload that follows opening a project, logging in
 * and submitting, and the notifications for backend errors. The other upload, key check and
 * pseudonym tests use its helpers aliceInANewProject and withProperties. The first resets the
 * login, the research server's status and the shown notifications. The second edits the override
 * properties file and drops PropertiesConfigService's cached config so that the new values are
 * read. Counts of received batches are taken before each step, so assertions look only at what
 * arrived after it.
 */
package de.zenbeto.sls.subato.intellij.core.fides.upload;

import static de.zenbeto.sls.subato.intellij.core.Standin.await;
import static de.zenbeto.sls.subato.intellij.core.Standin.awaitDialog;
import static de.zenbeto.sls.subato.intellij.core.Standin.awaitNotification;
import static de.zenbeto.sls.subato.intellij.core.Standin.click;
import static de.zenbeto.sls.subato.intellij.core.Standin.later;
import static de.zenbeto.sls.subato.intellij.core.Standin.servers;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.openapi.project.Project;

import de.zenbeto.sls.subato.intellij.core.Standin;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.LogoutReason;
import de.zenbeto.sls.subato.intellij.core.common.config.ConfigService;
import de.zenbeto.sls.subato.intellij.core.common.config.PropertiesConfigService;
import de.zenbeto.sls.subato.intellij.core.fides.event.EventStorage;
import de.zenbeto.sls.subato.intellij.core.fides.pseudonym.PseudonymService;
import de.zenbeto.sls.subato.intellij.core.login.LoginTest;
import de.zenbeto.sls.subato.intellij.core.submit.GlobalSubmitAction;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Actions;
import standin.EditorTabs;
import standin.Ide;
import standin.Notifications;
import standin.Vfs;
import standin.servers.ResearchServer.ReceivedBatch;
import standin.servers.ResearchServer.ReceivedRecord;
import standin.servers.StandinServers;

/**
 * Uploading the stored research events and the research backend's error advice, against
 * the research backend stand-in.
 */
public class UploadTest {

    /**
     * The current test's project; set before each test and replaced when a test opens another one.
     */
    static Project project;

    @BeforeEach
    void aliceInANewSubatoProject() {
        project = aliceInANewProject();
    }

    /** A new Subato project with alice logged in (with consent) and the backend accepting. */
    public static Project aliceInANewProject() {
        Standin.start();
        // Logging out first makes the login that follows a new one, whatever session an earlier
        // test left.
        AuthService.getInstance().logOut(LogoutReason.MANUAL, null);
        Project project = Standin.subatoProject();
        LoginTest.logIn("alice", "alice");
        // Puts the research server back to accepting, undoing any status an earlier test set.
        servers.setResearchStatus(0);
        // Cleared so that notifications from earlier tests are not found again.
        Notifications.shown.clear();
        return project;
    }

    /**
     * Runs {@code body} with {@code lines} added to application.properties.override, read again by the
     * plugin's own PropertiesConfigService (its cached config dropped before and after).
     */
    public static void withProperties(String lines, Runnable body) {
        try {
            // The file is looked up on the test classpath through Standin, and that copy is the
            // one edited and later restored.
            Path override = Path.of(Standin.class.getResource("/application.properties.override").toURI());
            String original = Files.readString(override);
            // The private field config holds the parsed properties; setting it to null makes the
            // next read load the edited file again, which needs ConfigService.getInstance() to be
            // a PropertiesConfigService.
            Field cached = PropertiesConfigService.class.getDeclaredField("config");
            cached.setAccessible(true);
            // The lines go after the original text with a trailing newline; several properties are
            // passed joined by a newline.
            Files.writeString(override, original + lines + "\n");
            cached.set(ConfigService.getInstance(), null);
            try {
                body.run();
            } finally {
                Files.writeString(override, original);
                cached.set(ConfigService.getInstance(), null);
            }
        } catch (Exception e) {
            // Checked and runtime exceptions are wrapped, but assertion failures are Errors and
            // pass through unchanged.
            throw new IllegalStateException(e);
        }
    }

    static long stored() {
        return EventStorage.getInstance().getEventsCount("alice");
    }

    static List<ReceivedRecord> receivedSince(int batches) {
        // Skips the first batches entries and flattens the records of all later batches.
        return servers.getReceivedBatches().stream().skip(batches).flatMap(b -> b.records().stream()).toList();
    }

    @Test
    void uploadActionSendsTheStoredEventsAndDeletesThem() {
        // Waits until the login has stored at least one event, so the upload has something to
        // send.
        await(() -> stored() > 0);
        long stored = stored();
        int before = servers.getReceivedBatches().size();

        later(() -> Actions.perform(UploadAction.class.getName()));

        // The notification text is the stored count followed by the message, for example "3 Events
        // übertragen." for three events.
        assertEquals(stored + " Events \u00fcbertragen.", awaitNotification("Upload abgeschlossen").content());
        ReceivedBatch batch = servers.getReceivedBatches().get(before);
        // Each batch carries alice's current pseudonym list.
        assertEquals(PseudonymService.getInstance().getPseudonymState("alice").getPseudonyms(), batch.pseudonyms());
        List<ReceivedRecord> records = receivedSince(before);
        assertEquals(stored, records.size());
        assertTrue(records.stream().anyMatch(r -> "login".equals(r.type())));
        // Without the encryption property, records are sent unencrypted.
        assertFalse(records.get(0).encrypted());
        assertEquals(0, stored());
    }

    @Test
    void automatedUploadFollowsProjectOpenLoginAndSubmit() {
        // An initial delay of 0 lets the job run at once, and the large period keeps scheduled
        // repeats out of the test.
        withProperties("fides.upload.automated=true\nfides.upload.initialDelay=0\nfides.upload.period=100000", () -> {
            int beforeOpen = servers.getReceivedBatches().size();
            project = Standin.subatoProject();
            // Opening the project alone must lead to an upload that includes the login event.
            await(() -> receivedSince(beforeOpen).stream().anyMatch(r -> "login".equals(r.type())));

            AuthService.getInstance().logOut(LogoutReason.MANUAL, null);
            int before = servers.getReceivedBatches().size();
            LoginTest.logIn("alice", "alice");
            await(() -> receivedSince(before).stream().anyMatch(r -> "login".equals(r.type())));
            // After the login upload, the automated run must also have emptied the storage.
            await(() -> stored() == 0);

            Standin.importTasks(project, 10, 100);
            int beforeSubmit = servers.getReceivedBatches().size();
            Path rechner;
            try (Stream<Path> files = Files.walk(Path.of(project.getBasePath()))) {
                rechner = files.filter(f -> f.endsWith("Rechner.java")).findFirst().orElseThrow();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            Ide.onEdt(() -> EditorTabs.of(project).open(Vfs.find(rechner), true));
            later(() -> Actions.perform(GlobalSubmitAction.class.getName()));
            click(awaitDialog(), "Abgeben");
            // A submit must be followed by an upload that includes the fileImport event recorded
            // by the task import.
            await(() -> receivedSince(beforeSubmit).stream().anyMatch(r -> "fileImport".equals(r.type())));
        });
    }

    @Test
    void backendErrorsGiveTheirAdvice() {
        servers.setResearchStatus(400, 1);
        later(() -> Actions.perform(UploadAction.class.getName()));
        awaitNotification("Diese Plugin-Version ist nicht mehr mit dem Forschungsdatenbackend kompatibel.");

        // The ports are saved so that the same servers can be restarted; starting only sign-in and
        // Subato leaves the research server down for the connection error.
        int signIn = servers.getSignInPort(), subato = servers.getSubatoPort(), research = servers.getResearchPort(), ntp = servers.getNtpPort();
        servers.stop();
        Standin.servers = StandinServers.start(signIn, subato);
        try {
            AuthService.getInstance().logOut(LogoutReason.MANUAL, null);
            LoginTest.logIn("alice", "alice");
            later(() -> Actions.perform(UploadAction.class.getName()));
            awaitNotification("Verbindung zum Forschungsdatenbackend konnte nicht hergestellt werden");
        } finally {
            servers.stop();
            // Restarts all four servers on their saved ports, so later tests find them where they
            // were.
            Standin.servers = StandinServers.start(signIn, subato, research, ntp);
        }
    }
}
