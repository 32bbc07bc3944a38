package de.zenbeto.sls.subato.intellij.core.fides.event.listener;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.fides.event.SessionManager;
import de.zenbeto.sls.subato.intellij.core.fides.event.SnapshotService;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.EventFactory;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileCreateEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileSnapshot;
import de.zenbeto.sls.subato.intellij.core.fides.event.persistence.EventStore;
import de.zenbeto.sls.subato.intellij.core.project.TemplateFileLocator;
import de.zenbeto.sls.subato.intellij.core.project.task.SubatoTaskContext;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Records a create event when a created file contains a task template. Creations whose template
 * cannot be found yet are re-examined on later batches.
 */
public class PluginFileCreateListener implements BulkFileListener {
  private static final Logger LOG = Logger.getInstance(PluginFileCreateListener.class);
  /**
   * occuredAt keeps the time of the first attempt, so a late event still reports when the creation
   * happened.
   */
  private record RetryState(
      int remainingRetries,
      LocalDateTime occuredAt
  ) {
  }

  private Map<VFileCreateEvent, RetryState> retryMap = new HashMap<>();
  /**
   * Retry budget given to each pending creation.
   */
  private final int MAX_RETRIES = 3;

  @Override
  public void after(@NotNull List<? extends @NotNull VFileEvent> events) {
    try {
      // have we got consent?
      final ConsentCache consentCache = ConsentCache.getInstance();
      if (!consentCache.hasConsent()) {
        return;
      }

      // Ages pending creations before they are merged, so each batch uses up one retry.
      updateRetryMap();
      // merge old events with new events for unified treatment
      final ArrayList<VFileEvent> allEvents = new ArrayList<>();
      // Pending creations come first, then the new batch; both go through the same checks.
      allEvents.addAll(this.retryMap.keySet());
      allEvents.addAll(events);

      for (final VFileEvent event : allEvents) {
        // is it a file creation?
        if (event instanceof VFileCreateEvent createEvent) {
          LOG.debug("after: create event");
          final VirtualFile rootFile = createEvent.getFile();
          if (rootFile == null) {
            continue;
          }

          // was the creation a subato template file?
          final List<VirtualFile> templateFiles = TemplateFileLocator.locateTemplateFiles(rootFile);
          // An empty result means the template is not present yet. putIfAbsent keeps the original
          // state of a creation that is already pending.
          if (templateFiles.isEmpty()) {
            // the template file may not be present yet when our listener hits, so we retry later
            retryMap.putIfAbsent(createEvent, new RetryState(this.MAX_RETRIES, LocalDateTime.now(ZoneOffset.UTC)));
          }

          for (final VirtualFile templateFile : templateFiles) {
            // was this processed before? Read, not removed, so every template file of a retried
            // creation keeps the first attempt's time; the entry is removed after the loop.
            final RetryState retryState = retryMap.get(createEvent);
            LOG.debug("file belongs to subato task, retryState=%s".formatted(retryState));
            // an event can be in two locations:
            // 1. the template was not present yet and we have a retry state for this event
            // 2. the event occurred the first time
            final SubatoTaskContext taskContext = templateFile.getUserData(TemplateFileLocator.TASK_CONTEXT);
            // create event
            final EventFactory eventFactory = EventFactory.getInstance();
            final SessionManager sessionManager = taskContext.getModule().getProject().getService(SessionManager.class);
            final FileCreateEvent fileCreateEvent = eventFactory.create(FileCreateEvent.class, sessionManager.getId());
            // add general data
            fileCreateEvent.setExerciseId(taskContext.getState().getTaskInstance().exercise().id());
            fileCreateEvent.setTaskId(taskContext.getState().getTaskInstance().task().id());
            // create snapshot
            final SnapshotService snapshotService = SnapshotService.getInstance();
            final FileSnapshot snapshot = snapshotService.createSnapshot(taskContext, templateFile);
            if (snapshot == null) {
              continue;
            }

            fileCreateEvent.setSnapshot(snapshot);
            // A retried event keeps the timestamp of its first attempt instead of the time of this
            // batch.
            if (retryState != null) {
              fileCreateEvent.setOccuredAt(retryState.occuredAt());
            }

            // save event
            final EventStore eventStore = EventStore.getInstance();
            eventStore.appendEvent(fileCreateEvent, consentCache.getContext().loginName());
          }
          if (!templateFiles.isEmpty()) {
            retryMap.remove(createEvent);
          }
        }
      }
    } catch (Exception ex) {
      ErrorAdvice.handleError(ex);
    }
  }

  /**
   * Counts down each pending creation once per call and drops those that have reached zero.
   */
  private void updateRetryMap() {
    final Iterator<Map.Entry<VFileCreateEvent, RetryState>> it = this.retryMap.entrySet().iterator();
    while (it.hasNext()) {
      final Map.Entry<VFileCreateEvent, RetryState> entry = it.next();
      if (entry.getValue().remainingRetries() == 0) {
        it.remove();
      }

      final RetryState updatedState = new RetryState(entry.getValue().remainingRetries() - 1, entry.getValue().occuredAt());
      entry.setValue(updatedState);
    }
  }
}
