/*
 * Records file-creation events for task template files, and holds back creations whose template
 * files cannot be located yet. Each after() batch first ages the pending retries, then checks the
 * retried create events together with the new batch. For every template file found under a created
 * file, it builds a FileCreateEvent with session, exercise and task ids and a content snapshot,
 * and appends it to event storage under the consented login name. Create events that yield no
 * template files wait in retryMap and are tried again in later batches until their retry count
 * runs out.
 */
package de.zenbeto.sls.subato.intellij.core.fides.event.listener;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.fides.event.EventStorage;
import de.zenbeto.sls.subato.intellij.core.fides.event.SessionManager;
import de.zenbeto.sls.subato.intellij.core.fides.event.SnapshotService;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.EventFactory;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileCreateEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileSnapshot;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;
import de.zenbeto.sls.subato.intellij.core.project.TemplateFileLocator;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class PluginFileCreateListener implements BulkFileListener {

	private static final Logger LOG = Logger.getInstance(PluginFileCreateListener.class);

	/**
	 * Pending state of a deferred create event: how many more batches it may be retried in, and
	 * the UTC time of its first attempt, which later becomes the event time.
	 */
	private record RetryState(int remainingRetries, LocalDateTime occuredAt) {} 

	/**
	 * Kept across batches and keyed by the create event object, so a retry re-runs the same event
	 * instance.
	 */
	private Map<VFileCreateEvent, RetryState> retryMap = new HashMap<>();
	private final int MAX_RETRIES = 3;

    @Override
    public void after(@NotNull List<? extends @NotNull VFileEvent> events) {
		try {
			ConsentCache consentCache = ConsentCache.getInstance();
			if (!consentCache.hasConsent()) return;
			// Aging runs before the retried keys are copied. An entry first stored with 3 is
			// therefore retried in the next three batches (at 2, 1 and 0) and dropped in the
			// fourth.
			updateRetryMap();
			// Iterating over a copy lets the loop add to and remove from retryMap without
			// disturbing the iteration.
			ArrayList<VFileEvent> allEvents = new ArrayList<>();
			allEvents.addAll(this.retryMap.keySet());
			allEvents.addAll(events);
			for (VFileEvent event : allEvents) {
				if (event instanceof VFileCreateEvent createEvent) {
					LOG.debug("after: create event");
					VirtualFile rootFile = createEvent.getFile();
					if (rootFile == null) continue;
					List<VirtualFile> templateFiles = TemplateFileLocator.locateTemplateFiles(rootFile);
					// putIfAbsent keeps the original count and first-attempt time when a retried
					// event again finds nothing.
					if (templateFiles.isEmpty()) {
						// no template files found --> add to retryMap
						this.retryMap.putIfAbsent(createEvent, new RetryState(MAX_RETRIES, LocalDateTime.now(ZoneOffset.UTC)));
					}
					for (VirtualFile templateFile : templateFiles) {
						// Only the first template file of a retried event gets the stored state,
						// because remove returns null for later ones; only that file's event takes
						// the original time.
						RetryState retryState = retryMap.remove(createEvent);
						LOG.debug("file belongs to subato task, retryState=%s".formatted(retryState));
						SubatoTaskContext taskContext = templateFile.getUserData(TemplateFileLocator.TASK_CONTEXT);
						EventFactory eventFactory = EventFactory.getInstance();
						SessionManager sessionManager = taskContext.getModule().getProject()
							.getService(SessionManager.class);
						FileCreateEvent fileCreateEvent = eventFactory.create(FileCreateEvent.class, sessionManager.getId());
						fileCreateEvent.setExerciseId(taskContext.getState().getExerciseId());
						fileCreateEvent.setTaskId(taskContext.getState().getTaskId());
						SnapshotService snapshotService = SnapshotService.getInstance();
						FileSnapshot snapshot = snapshotService.createSnapshot(taskContext, templateFile);
						if (snapshot == null) continue; // skip if snapshot failed
						fileCreateEvent.setSnapshot(snapshot);
						// A retried event is dated to its first attempt rather than to this later
						// batch.
						if (retryState != null) fileCreateEvent.setOccuredAt(retryState.occuredAt());
						EventStorage eventStorage = EventStorage.getInstance();
						eventStorage.appendEvent(fileCreateEvent, consentCache.getLoginName());
					}
				}
			}
		} catch(Exception ex) {
			ErrorAdvice.handleError(ex);
		}
    }

	/**
	 * This method updates the retry map.
	 * For every key it reduces the number of remaining retries by one.
	 * If a key reaches 0 remaining retries it gets removed from the map.
	 */
	private void updateRetryMap(){
		Iterator<Map.Entry<VFileCreateEvent, RetryState>> it = this.retryMap.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<VFileCreateEvent, RetryState> entry = it.next();
			if(entry.getValue().remainingRetries() == 0){
				it.remove();
			}

			RetryState updatedState = new RetryState(entry.getValue().remainingRetries() - 1, entry.getValue().occuredAt());
			entry.setValue(updatedState);
		}
	}

}
