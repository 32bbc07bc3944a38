/*
 * Records deletions of task template files as FileDeleteEvents. A deleted file can no longer be
 * searched, so before() locates the template files under each delete event while they still exist
 * and stores them in deleteEventMap. after() takes that list back out by the same event and
 * appends one event per file, carrying session, exercise and task ids but no snapshot, under the
 * consented login name.
 */
package de.zenbeto.sls.subato.intellij.core.fides.event.listener;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.fides.event.EventStorage;
import de.zenbeto.sls.subato.intellij.core.fides.event.SessionManager;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.EventFactory;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileDeleteEvent;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;
import de.zenbeto.sls.subato.intellij.core.project.TemplateFileLocator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class PluginFileDeleteListener implements BulkFileListener {

	private static final Logger LOG = Logger.getInstance(PluginFileDeleteListener.class);

	/**
	 * Holds only delete events that matched at least one template file; each entry lives from
	 * before() until the matching after().
	 */
	private Map<VFileEvent, List<VirtualFile>> deleteEventMap = new HashMap<>();

    @Override
    public void after(@NotNull List<? extends @NotNull VFileEvent> events) {
		try {
			ConsentCache consentCache = ConsentCache.getInstance();
			if (!consentCache.hasConsent()) {
				// Entries that before stored for this batch are dropped, so they do not pile up.
				events.forEach(deleteEventMap::remove);
				return;
			}
			// remove both fetches and clears the entry, so each stored batch is reported once and
			// events without an entry are skipped.
			for (VFileEvent event : events) {
				List<VirtualFile> deletedFiles = deleteEventMap.remove(event);
				if (deletedFiles != null) {
					for (VirtualFile file : deletedFiles) {
						// The task context is read from data attached to each file under
						// TemplateFileLocator.TASK_CONTEXT.
						SubatoTaskContext taskContext = file.getUserData(TemplateFileLocator.TASK_CONTEXT);
						SessionManager sessionManager = taskContext.getModule().getProject()
							.getService(SessionManager.class);
						EventFactory eventFactory = EventFactory.getInstance();
						FileDeleteEvent fileDeleteEvent = eventFactory.create(FileDeleteEvent.class, sessionManager.getId());
						fileDeleteEvent.setExerciseId(taskContext.getState().getExerciseId());
						fileDeleteEvent.setTaskId(taskContext.getState().getTaskId());
						EventStorage eventStorage = EventStorage.getInstance();
						eventStorage.appendEvent(fileDeleteEvent, consentCache.getLoginName());
					}
				}
			}
		} catch(Exception ex) {
			ErrorAdvice.handleError(ex);
		}
    }

    @Override
    public void before(@NotNull List<? extends @NotNull VFileEvent> events) {
		// There is no consent check here: entries are collected regardless, and after() discards
		// them when consent is missing.
		try {
			for (VFileEvent event : events) {
				if (event instanceof VFileDeleteEvent deleteEvent) {
					LOG.debug("before: delete event");
					List<VirtualFile> filesToDelete = TemplateFileLocator.locateTemplateFiles(deleteEvent.getFile());
					if (!filesToDelete.isEmpty()) {
						LOG.debug("(some) files are template files of a subato task");
						this.deleteEventMap.put(deleteEvent, filesToDelete);
					}
				}
			}
		} catch(Exception ex) {
			ErrorAdvice.handleError(ex);
		}
    }

}
