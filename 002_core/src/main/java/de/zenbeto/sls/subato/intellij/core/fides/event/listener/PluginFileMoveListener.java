package de.zenbeto.sls.subato.intellij.core.fides.event.listener;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectLocator;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.fides.event.SessionManager;
import de.zenbeto.sls.subato.intellij.core.fides.event.SnapshotService;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.EventFactory;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileCreateEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileDeleteEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileSnapshot;
import de.zenbeto.sls.subato.intellij.core.fides.event.persistence.EventStore;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;
import de.zenbeto.sls.subato.intellij.core.project.task.SubatoTaskContext;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Will listen on all move events of all opened projects.
 *
 * Will generate "delete" and "create" events when a template file was moved.
 */
public class PluginFileMoveListener implements BulkFileListener {

  private static final Logger LOG = Logger.getInstance(PluginFileMoveListener.class);

  /**
   * One move can write two events: a delete when the old path was the template of the old parent's
   * task, and a create when the new path is the template of the new parent's task. Both checks run
   * for every move event.
   */
  @Override
  public void after(@NotNull List<? extends @NotNull VFileEvent> events) {
    try {
      ConsentCache consentCache = ConsentCache.getInstance();
      if (!consentCache.hasConsent()) {
        return;
      }

      for (VFileEvent event : events) {
        if (event instanceof VFileMoveEvent moveEvent) {
          LOG.debug("after: moveEvent");

          // check if file was template of a old parent context
          SubatoTaskContext oldTaskContext = getTaskContext(moveEvent.getOldParent());
          if (oldTaskContext != null) {
            // get session manager of task context
            SessionManager sessionManager = oldTaskContext
              .getModule()
              .getProject()
              .getService(SessionManager.class);

            EventFactory eventFactory = EventFactory.getInstance();

            // The template location comes from the old parent's task context, not from the moved
            // file, because the file now lives under its new parent.
            File oldTemplateFile = oldTaskContext.resolveTemplateFile().file();

            // Path.equals compares the paths as given, without resolving symlinks or relative
            // parts, so both sides must be written the same way to match.
            if (Path.of(moveEvent.getOldPath()).equals(oldTemplateFile.toPath())) {
              // file was template file of subato task before it was moved
              LOG.debug("file is no template file of the subato task anymore");

              FileDeleteEvent deleteEvent = eventFactory.create(
                FileDeleteEvent.class,
                sessionManager.getId()
              );
              deleteEvent.setExerciseId(
                oldTaskContext.getState().getTaskInstance().exercise().id()
              );
              deleteEvent.setTaskId(
                oldTaskContext.getState().getTaskInstance().task().id()
              );

              // append file delete event to event store
              EventStore eventStore = EventStore.getInstance();
              eventStore.appendEvent(deleteEvent, consentCache.getContext().loginName());
            }
          }

          // check if file was moved to new subato task context
          SubatoTaskContext newTaskContext = getTaskContext(moveEvent.getNewParent());
          if (newTaskContext != null) {
            // get session manager of task context
            SessionManager sessionManager = newTaskContext
              .getModule()
              .getProject()
              .getService(SessionManager.class);

            EventFactory eventFactory = EventFactory.getInstance();

            File newTemplateFile = newTaskContext.resolveTemplateFile().file();

            // Only a file landing exactly on the template path of the new task counts; other files
            // moved into a task module write nothing.
            if (Path.of(moveEvent.getNewPath()).equals(newTemplateFile.toPath())) {
              // file is new template file of subato task
              LOG.debug("file is now a template file of (another) subato task");

              FileCreateEvent createEvent = eventFactory.create(
                FileCreateEvent.class,
                sessionManager.getId()
              );
              createEvent.setExerciseId(
                newTaskContext.getState().getTaskInstance().exercise().id()
              );
              createEvent.setTaskId(
                newTaskContext.getState().getTaskInstance().task().id()
              );

              SnapshotService snapshotService = SnapshotService.getInstance();

              // create snapshot of moved template file
              FileSnapshot snapshot = snapshotService.createSnapshot(
                newTaskContext,
                moveEvent.getFile()
              );

              // A null snapshot skips only this create event; later events in this batch are
              // still written.
              if (snapshot == null) {
                continue;
              }
              createEvent.setSnapshot(snapshot);

              // append file create event to event store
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
   * Returns the Subato task context of a file if the file belongs to a subato task
   * Returns null if the file does not belong to a subato task
   */
  private SubatoTaskContext getTaskContext(VirtualFile file) {
    // check if file is part of a module
    Project project = ProjectLocator.getInstance().guessProjectForFile(file);
    if (project == null) {
      return null;
    }

    com.intellij.openapi.module.Module module = ModuleUtilCore.findModuleForFile(file, project);
    if (module == null) {
      return null;
    }

    SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();

    SubatoProject subatoProject = subatoProjectService.getSubatoProject(project);

    // A context is returned only for a compatible Subato project that has a task for the file's
    // module. A missing project, module or task gives null, and the caller then writes no event
    // for that side of the move.
    if (
      subatoProject != null && subatoProject.isCompatible() && subatoProject.hasTask(module)
    ) {
      return subatoProject.getTask(module);
    }

    return null;
  }
}
