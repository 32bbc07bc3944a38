/*
 * Checks the time-sync job. After a Subato project opens, it asks the NTP server for the clock
 * offset, stores it as a TimeSyncEvent tied to that project's session, and keeps it as the last
 * offset. Without consent it must ask nothing. After the job is rescheduled with no project open,
 * a later login and project open must still produce a sync.
 */
package de.zenbeto.sls.subato.intellij.core.fides;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.openapi.project.Project;

import de.zenbeto.sls.subato.intellij.core.Standin;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.LogoutReason;
import de.zenbeto.sls.subato.intellij.core.fides.event.DataCollectionTest;
import de.zenbeto.sls.subato.intellij.core.fides.event.EventStorage;
import de.zenbeto.sls.subato.intellij.core.fides.event.SessionManager;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.TimeSyncEvent;
import de.zenbeto.sls.subato.intellij.core.login.LoginTest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Ide;

/**
 * Time sync: the offset to the NTP stand-in, asked 5 s after a Subato project opens.
 */
class TimeSyncTest {

    @BeforeEach
    void aliceWithoutEventsAndNoJob() {
        Standin.start();
        AuthService.getInstance().logOut(LogoutReason.MANUAL, null);
        LoginTest.logIn("alice", "alice");
        EventStorage.getInstance().deleteEvents(DataCollectionTest.events());
        // Disposing the scheduler drops any job left by an earlier test, so each sync seen here
        // comes from this test's project.
        TimeSyncScheduler.getInstance().dispose();
    }

    @AfterEach
    void timeServerInStep() {
        Standin.servers.setNtpOffsetMillis(0);
    }

    static TimeSyncEvent awaitSync(long offset) {
        TimeSyncEvent sync = DataCollectionTest.timeSync();
        // Tolerates under one second of difference so that small measuring error does not fail the
        // test; for example, 90,400 passes for 90,000.
        assertTrue(Math.abs(sync.getOffset() - offset) < 1000, "offset " + sync.getOffset());
        return sync;
    }

    @Test
    void openingAProjectStoresTheTimeServersOffset() {
        Standin.servers.setNtpOffsetMillis(90_000);
        Project project = Standin.subatoProject();
        TimeSyncEvent sync = awaitSync(90_000);
        assertEquals(sync.getOffset(), TimeSyncScheduler.getInstance().getLastOffset());
        assertEquals(project.getService(SessionManager.class).getId(), sync.getSessionId());
    }

    @Test
    void theJobAsksNothingWithoutConsentAndStopsWithoutAProject() {
        DataCollectionTest.loseConsent();
        Long before = TimeSyncScheduler.getInstance().getLastOffset();
        Standin.servers.setNtpOffsetMillis(-50_000);
        Project project = Standin.subatoProject();
        // Six seconds is past the 5 s delay after opening, so an ask would have changed the last
        // offset by now.
        Standin.sleep(6000);
        assertEquals(before, TimeSyncScheduler.getInstance().getLastOffset());

        Ide.closeProject(project);
        TimeSyncScheduler.getInstance().dispose();
        TimeSyncScheduler.getInstance().scheduleJob();
        Standin.sleep(6000);
        LoginTest.logIn("alice", "alice");
        Standin.subatoProject();
        awaitSync(-50_000);
    }
}
