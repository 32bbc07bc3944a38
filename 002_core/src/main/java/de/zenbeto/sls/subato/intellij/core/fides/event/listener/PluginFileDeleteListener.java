package de.zenbeto.sls.subato.intellij.core.fides.event.listener;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.fides.event.SessionManager;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.EventFactory;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileDeleteEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.persistence.EventStore;
import de.zenbeto.sls.subato.intellij.core.project.TemplateFileLocator;
import de.zenbeto.sls.subato.intellij.core.project.task.SubatoTaskContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Writes a delete event for each Subato template file removed from the VFS. Template lookup has to
 * happen in before, while the files still exist. After only reads back what before stored for the
 * same event.
 */
public class PluginFileDeleteListener implements BulkFileListener {

  private static final Logger LOG = Logger.getInstance(PluginFileDeleteListener.class);

  /**
   * Maps delete events to a list of virtual files that where deleted
   *
   * This will be used to determine if a template file of a subato task was deleted and
   * to recover event data (only available in "before" method of delete events).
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

      for (VFileEvent event : events) {

        // Remove rather than get, so each entry is dropped once its event is handled. The lookup
        // only matches if after receives the same event objects as before, since the HashMap goes
        // by the event's equality.
        List<VirtualFile> deletedFiles = this.deleteEventMap.remove(event);

        // Null means before stored nothing for this event: it was not a delete, or it touched no
        // template file.
        if (deletedFiles != null) {

          for (VirtualFile file : deletedFiles) {

            // The task context is read from user data on the VirtualFile kept from before; the
            // file itself no longer exists on disk at this point.
            SubatoTaskContext taskContext = file.getUserData(
              TemplateFileLocator.TASK_CONTEXT
            );

            SessionManager sessionManager = taskContext
              .getModule()
              .getProject()
              .getService(SessionManager.class);

            EventFactory eventFactory = EventFactory.getInstance();

            FileDeleteEvent deleteEvent = eventFactory.create(
              FileDeleteEvent.class,
              sessionManager.getId()
            );
            deleteEvent.setExerciseId(
              taskContext.getState().getTaskInstance().exercise().id()
            );
            deleteEvent.setTaskId(taskContext.getState().getTaskInstance().task().id());

            // append file delete event to event store
            EventStore eventStore = EventStore.getInstance();
            eventStore.appendEvent(deleteEvent, consentCache.getContext().loginName());
          }
        }
      }
    } catch (Exception ex) {
      ErrorAdvice.handleError(ex);
    }
  }

  @Override
  public void before(@NotNull List<? extends @NotNull VFileEvent> events) {
    try {
      // find events with deleted files
      for (VFileEvent event : events) {
        if (event instanceof VFileDeleteEvent deleteEvent) {
          LOG.debug("before: delete event");

          // check if deleted file is a subato template file
          List<VirtualFile> filesToDelete = TemplateFileLocator.locateTemplateFiles(
            deleteEvent.getFile()
          );

          if (!filesToDelete.isEmpty()) {
            // event contains template files
            LOG.debug("(some) files are template files of a subato task");
            // Only deletes that hit template files are stored, which keeps the map limited to
            // events after must turn into delete events.
            this.deleteEventMap.put(deleteEvent, filesToDelete);
          }
        }
      }
    } catch (Exception ex) {
      ErrorAdvice.handleError(ex);
    }
  }
}
