package de.zenbeto.sls.subato.intellij.core.fides.event.listener;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.fides.event.SessionManager;
import de.zenbeto.sls.subato.intellij.core.fides.event.SnapshotService;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.EventFactory;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileCreateEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileDeleteEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileSnapshot;
import de.zenbeto.sls.subato.intellij.core.fides.event.persistence.EventStore;
import de.zenbeto.sls.subato.intellij.core.project.TemplateFileLocator;
import de.zenbeto.sls.subato.intellij.core.project.task.SubatoTaskContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Watches for renames that make a file stop or start being a Subato template. Before records the
 * template matches under the old name. After checks again under the new name and compares the two
 * results.
 */
public class PluginFileRenameListener implements BulkFileListener {

  private static final Logger LOG = Logger.getInstance(PluginFileRenameListener.class);

  /**
   * Maps rename (property change) events to the template files found before the rename
   *
   * This will be used to determine if a template file of a subato task was renamed and to find the old template file.
   */
  private Map<VFileEvent, List<VirtualFile>> beforeMap = new HashMap<>();

  @Override
  public void after(@NotNull List<? extends @NotNull VFileEvent> events) {
    try {
      ConsentCache consentCache = ConsentCache.getInstance();

      if (!consentCache.hasConsent()) {
        // Entries that before stored for this batch are dropped, so they do not pile up.
        events.forEach(beforeMap::remove);
        return;
      }

      for (VFileEvent event : events) {
        // Like before, after handles only name changes. A rename that before did not record
        // counts as having had no template files.
        if (
          event instanceof VFilePropertyChangeEvent propertyChangeEvent &&
          propertyChangeEvent.getPropertyName().equals("name")
        ) {
          // check for old file
          List<VirtualFile> beforeTemplateFiles = beforeMap.containsKey(
            propertyChangeEvent
          )
            ? beforeMap.remove(propertyChangeEvent)
            : new ArrayList<>();

          // fresh check for template files
          List<VirtualFile> afterTemplateFiles = TemplateFileLocator.locateTemplateFiles(
            propertyChangeEvent.getFile()
          );

          // A delete is written only when the file was a template before the rename and is none
          // now. When both lists are non-empty, or both are empty, nothing is written.
          if (!beforeTemplateFiles.isEmpty() && afterTemplateFiles.isEmpty()) {
            for (VirtualFile templateFile : beforeTemplateFiles) {
              // there was a template file before but not now

              // determine file -> context for deleted template file
              SubatoTaskContext taskContext = templateFile.getUserData(
                TemplateFileLocator.TASK_CONTEXT
              );
              LOG.debug("file is no template file of the subato task anymore");

              // "file was renamed and is not a template file anymore"
              // create file delete event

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

          // A create is written only when the file is a template under its new name but was none
          // under its old one.
          if (beforeTemplateFiles.isEmpty() && !afterTemplateFiles.isEmpty()) {
            for (VirtualFile templateFile : afterTemplateFiles) {
              // there was no template file before but is one now
              // => file was renamed to template file name
              // create file creation event

              // determine file -> context for renamed template file
              SubatoTaskContext taskContext = templateFile.getUserData(
                TemplateFileLocator.TASK_CONTEXT
              );

              LOG.debug("file is now a template file of (another) subato task");

              // get session manager of task context
              SessionManager sessionManager = taskContext
                .getModule()
                .getProject()
                .getService(SessionManager.class);

              EventFactory eventFactory = EventFactory.getInstance();

              FileCreateEvent createEvent = eventFactory.create(
                FileCreateEvent.class,
                sessionManager.getId()
              );
              createEvent.setExerciseId(
                taskContext.getState().getTaskInstance().exercise().id()
              );
              createEvent.setTaskId(
                taskContext.getState().getTaskInstance().task().id()
              );

              SnapshotService snapshotService = SnapshotService.getInstance();

              // create snapshot of renamed template file
              FileSnapshot snapshot = snapshotService.createSnapshot(
                taskContext,
                templateFile
              );

              // A null snapshot skips only this template file; later template files and events
              // in this batch are still written.
              if (snapshot == null) {
                continue;
              }
              createEvent.setSnapshot(snapshot);

              // append file creation event to event store
              EventStore eventStore = EventStore.getInstance();
              eventStore.appendEvent(createEvent, consentCache.getContext().loginName());
            }
          }
        }
      }
    } catch (Exception ex) {
      ErrorAdvice.handleError(ex);
    }
  }

  /**
   * Lookup must happen here, while the file still carries its old name. Only events whose property
   * is "name" are checked, and only non-empty results are stored.
   */
  @Override
  public void before(@NotNull List<? extends @NotNull VFileEvent> events) {
    try {
      // find events with renamed (files)
      for (VFileEvent event : events) {
        // names are change property event
        if (
          event instanceof VFilePropertyChangeEvent propertyChangeEvent &&
          propertyChangeEvent.getPropertyName().equals("name")
        ) {
          LOG.debug("before: rename event");

          // check if file has old name of a subato template file
          List<VirtualFile> templateFiles = TemplateFileLocator.locateTemplateFiles(
            propertyChangeEvent.getFile()
          );

          if (!templateFiles.isEmpty()) {
            // event contains template files
            LOG.debug("(some) files are template files of a subato task");

            // store potential targets for (rename) events
            this.beforeMap.put(propertyChangeEvent, templateFiles);
          }
        }
      }
    } catch (Exception ex) {
      ErrorAdvice.handleError(ex);
    }
  }
}
