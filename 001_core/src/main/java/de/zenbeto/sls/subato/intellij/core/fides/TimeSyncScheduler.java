/*
 * Provides an application-wide service that runs one background job to measure the local clock
 * offset against the NTP server set in the config. The job first runs 5 s after it is scheduled
 * and then every 300 s. Each run stops the job when no compatible Subato project is open, and
 * skips the run when the user has not consented. Otherwise it records a TimeSyncEvent with the new
 * offset in EventStorage for each open compatible project, tagged with that project's session id.
 * lastOffset and syncTimeSchedule are guarded by the instance monitor, and dispose lets a later
 * scheduleJob start the job again.
 */
package de.zenbeto.sls.subato.intellij.core.fides;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.common.config.ConfigService;
import de.zenbeto.sls.subato.intellij.core.fides.event.EventStorage;
import de.zenbeto.sls.subato.intellij.core.fides.event.SessionManager;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.EventFactory;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.TimeSyncEvent;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

@Service
public final class TimeSyncScheduler implements Disposable {

    private final static Logger LOG = Logger.getInstance(TimeSyncScheduler.class);

    /**
     * Holds the last NTP offset in milliseconds, as given by TimeInfo.getOffset. It is null until
     * the first success and keeps its old value when a later query fails.
     */
    private Long lastOffset;

    /**
     * Non-null exactly while a job is scheduled; scheduleJob and dispose use it as the on/off
     * guard.
     */
    private ScheduledFuture<?> syncTimeSchedule;

    /**
     * The pool has one thread, so runs of the job execute one after another and never overlap.
     */
    private final ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(1);

    public static TimeSyncScheduler getInstance() {
        return ApplicationManager.getApplication().getService(TimeSyncScheduler.class);
    }

    /**
     * Schedules a job that queries a time offset to a NTP server.
     * <p>
     * After 5s it queries every 5min.
     */
    public synchronized void scheduleJob() {
        // A repeated call while the job is active does nothing, which keeps a single job however
        // many projects trigger it.
        if (syncTimeSchedule != null) {
            return;
        }

        // Exceptions are caught inside the task because an exception escaping a fixed-rate task
        // would suppress every later run.
        syncTimeSchedule = scheduledExecutor.scheduleAtFixedRate(() -> {
            try {
                LOG.debug("scheduleAtFixedRate");

                // check if any subato project is compatible
                var projectManager = ProjectManager.getInstance();
                var subatoProjects = Arrays.stream(projectManager.getOpenProjects())
                        .filter(project -> {
                            var subatoProjectService = SubatoProjectService.getInstance();
                            var subatoProject = subatoProjectService.getSubatoProject(project);
                            return subatoProject != null && subatoProject.isCompatible();
                        })
                        .toList();

                var anySubatoProjectOpen = !subatoProjects.isEmpty();
                LOG.debug("anySubatoProjectOpen: %s".formatted(anySubatoProjectOpen));
                if (!anySubatoProjectOpen) {
                    // no compatible project open, stop the job
                    dispose();
                    return;
                }

                // get consent
                var consentCache = ConsentCache.getInstance();
                // Without consent no NTP query is made at all; the job keeps running and checks
                // again after 300 s.
                if (!consentCache.hasConsent()) {
                    // user did not consent
                    return;
                }

                // query time offset
                if (queryTimeOffset()) {
                    // create time sync event and add it to the event store for every open Subato project
                    for (Project project : subatoProjects) {
                        var sessionManager = project.getService(SessionManager.class);
                        var eventFactory = EventFactory.getInstance();
                        // getId returns null when the project has no active session, and that
                        // value is passed to the factory as it is.
                        var timeSyncEvent = eventFactory.create(TimeSyncEvent.class, sessionManager.getId());
                        timeSyncEvent.setOffset(lastOffset);
                        // add to store
                        var eventStore = EventStorage.getInstance();
                        eventStore.appendEvent(timeSyncEvent, consentCache.getLoginName());
                    }
                }
            } catch (Exception ex) {
                // The task runs on the executor thread, so error reporting is moved to the UI
                // thread with invokeLater.
                ApplicationManager.getApplication().invokeLater(() -> ErrorAdvice.handleError(ex));
            }
        }, 5, 300, TimeUnit.SECONDS);

        LOG.debug("syncTimeSchedule initialized");
    }

    private synchronized boolean queryTimeOffset() {
        try (final NTPUDPClient client = new NTPUDPClient()) {
            // The 30 s timeout is well below the 300 s period, so a hanging query cannot delay the
            // next scheduled run by a full period.
            client.setDefaultTimeout(Duration.ofSeconds(30));
            final var fidesConfig = ConfigService.getInstance().getConfig().fides();
            final InetAddress inetAddress = InetAddress.getByName(fidesConfig.timeServer());
            final TimeInfo timeInfo = client.getTime(inetAddress, fidesConfig.timeServerPort());
            // computeDetails must run before getOffset, because it derives the offset from the NTP
            // packet timestamps.
            timeInfo.computeDetails();
            final var offset = timeInfo.getOffset();
            // The offset stays null when computeDetails could not derive it from the reply.
            if (offset != null) {
                // update last offset
                lastOffset = offset;
                return true;
            } else {
                LOG.debug("failed to compute time offset");
                return false;
            }
        } catch (IOException e) {
            // ignore network errors
            LOG.debug("failed to query time offset using NTP", e);
        }
        return false;
    }

    public synchronized Long getLastOffset() {
        return lastOffset;
    }

    @Override
    public synchronized void dispose() {
        LOG.debug("dispose");
        if (syncTimeSchedule != null) {
            // kill the job
            syncTimeSchedule.cancel(true);
            syncTimeSchedule = null;
        }
    }
}
