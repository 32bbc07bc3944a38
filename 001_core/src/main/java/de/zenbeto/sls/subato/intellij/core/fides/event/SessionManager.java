/*
 * Provides a per-project service that holds the id of the current data collection session.
 * startSession creates a random id, appends a SessionStartEvent with the project id, and then
 * queues a background task. That task appends one FileInitEvent per task module, each with a
 * snapshot of the module's template file. endSession appends a SessionEndEvent and clears the id.
 * Both methods hold the monitor and do nothing when called twice, so starting an active session or
 * ending an inactive one has no effect.
 */
package de.zenbeto.sls.subato.intellij.core.fides.event;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.EventFactory;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileInitEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileSnapshot;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.SessionEndEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.SessionStartEvent;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

@Service(Service.Level.PROJECT)
public final class SessionManager {
    /**
     * Null whenever no session is active; TimeSyncScheduler reads it through getId to tag its
     * events.
     */
    private UUID id;

    public synchronized void startSession(SubatoProject subatoProject, ConsentCache consentCache) {
        if (this.id != null) {
            return;
        }

        this.id = UUID.randomUUID();

        // create session start event and add it to the event store
        var eventFactory = EventFactory.getInstance();
        var sessionStartEvent = eventFactory.create(SessionStartEvent.class, this.id);
        sessionStartEvent.setProjectId(subatoProject.getState().getProjectId());
        EventStorage eventStore = EventStorage.getInstance();
        eventStore.appendEvent(sessionStartEvent, consentCache.getLoginName());

        // initialize file init events
        var sessionId = this.id;
        var progressManager = ProgressManager.getInstance();
        // The task cannot be cancelled (false) and runs after the lock is released, so
        // startSession returns before any FileInitEvent is written.
        progressManager.run(new Task.Backgroundable(subatoProject.getRootModule().getProject(), "Session wird initialisiert", false) {
            @Override
            public void run(@NotNull ProgressIndicator indicator) {
                // create file init events for each task module
                for (Module module: subatoProject.getTaskModules()) {
                    var taskContext = subatoProject.getTask(module);
                    // Modules that have no task context are skipped without an event.
                    if (taskContext != null) {
                        var snapshotService = SnapshotService.getInstance();
                        FileSnapshot snapshot;
                        try {
                            // A missing template file gives a null snapshot, and the FileInitEvent
                            // is still appended with that null.
                            snapshot = snapshotService.createSnapshot(taskContext);
                        } catch (RuntimeException e) {
                            // An unreadable template file skips only its own module.
                            continue;
                        }
                        // The events belong to the session started above, even if it has ended
                        // by the time this task runs.
                        var fileInitEvent = eventFactory.create(FileInitEvent.class, sessionId);
                        fileInitEvent.setExerciseId(taskContext.getState().getExerciseId());
                        fileInitEvent.setTaskId(taskContext.getState().getTaskId());
                        fileInitEvent.setSnapshot(snapshot);
                        // The login name is read when the task runs, not when the session started.
                        eventStore.appendEvent(fileInitEvent, consentCache.getLoginName());
                    }
                }
            }
        });
    }

    public synchronized void endSession(ConsentCache consentCache) {
        if (this.id == null) {
            return;
        }

        // create session end event and add it to the event store
        var eventFactory = EventFactory.getInstance();
        var sessionEndEvent = eventFactory.create(SessionEndEvent.class, this.id);
        EventStorage eventStore = EventStorage.getInstance();
        eventStore.appendEvent(sessionEndEvent, consentCache.getLoginName());

        // The id is cleared only after the end event is appended, so that event still carries the
        // ended session's id; the next startSession creates a new one.
        this.id = null;
    }

    public synchronized UUID getId() {
        return this.id;
    }
}
