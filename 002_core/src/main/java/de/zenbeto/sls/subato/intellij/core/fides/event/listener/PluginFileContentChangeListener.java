/*
 * Records saves of Subato template files as file save events by listening to virtual file system
 * changes after they are applied. after checks consent once per batch, then, for each content
 * change, resolves the task context through getTaskContext and keeps only changes to that task's
 * template file. It takes a snapshot of the changed file from SnapshotService and appends the
 * event to EventStore. Exercise and task ids come from the task instance held in the task state.
 */
package de.zenbeto.sls.subato.intellij.core.fides.event.listener;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectLocator;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.fides.event.SessionManager;
import de.zenbeto.sls.subato.intellij.core.fides.event.SnapshotService;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.EventFactory;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileSaveEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileSnapshot;
import de.zenbeto.sls.subato.intellij.core.fides.event.persistence.EventStore;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;
import de.zenbeto.sls.subato.intellij.core.project.task.SubatoTaskContext;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PluginFileContentChangeListener implements BulkFileListener {
  private static final Logger LOG = Logger.getInstance(PluginFileContentChangeListener.class);

  @Override
  public void after(@NotNull List<? extends @NotNull VFileEvent> events) {
    try {
      // have we got consent?
      final ConsentCache consentCache = ConsentCache.getInstance();
      // Consent is checked once for the whole batch, so every event in it is either considered or
      // skipped together.
      if (!consentCache.hasConsent()) {
        return;
      }

      // The try encloses the whole loop, so an exception on one event stops the remaining events
      // of the batch and goes to ErrorAdvice.
      for (final VFileEvent event : events) {
        // is it a file content change?
        if (event instanceof VFileContentChangeEvent changeEvent) {
          LOG.debug("after: content change event");
          // getTaskContext returns null for files outside a project, a module or a compatible
          // Subato task, and such changes are skipped without an event. Event kinds other than
          // content changes never reach this point.
          final SubatoTaskContext taskContext = getTaskContext(changeEvent.getFile());
          if (taskContext == null) {
            continue;
          }

          // was the change in the current task file?
          final File templateFile = taskContext.resolveTemplateFile().file();
          // Comparing NIO paths keeps only changes to the exact template file; changes to other
          // files of the same task module produce no event.
          if (!changeEvent.getFile().toNioPath().equals(templateFile.toPath())) {
            continue;
          }

          LOG.debug("file is a template file of a subato task");
          // inject session
          final SessionManager sessionManager = taskContext.getModule().getProject().getService(SessionManager.class);
          // create event
          final EventFactory eventFactory = EventFactory.getInstance();
          final FileSaveEvent fileSaveEvent = eventFactory.create(FileSaveEvent.class, sessionManager.getId());
          // add general data
          fileSaveEvent.setExerciseId(taskContext.getState().getTaskInstance().exercise().id());
          fileSaveEvent.setTaskId(taskContext.getState().getTaskInstance().task().id());
          // create snapshot
          final SnapshotService snapshotService = SnapshotService.getInstance();
          // The snapshot is taken from the changed virtual file. A null snapshot skips the event
          // entirely instead of storing one without content.
          final FileSnapshot snapshot = snapshotService.createSnapshot(taskContext, changeEvent.getFile());
          if (snapshot == null) {
            continue;
          }

          fileSaveEvent.setSnapshot(snapshot);
          // save event
          final EventStore eventStore = EventStore.getInstance();
          // The login name is read from the context of the same consent cache whose consent was
          // checked at the start of the batch.
          eventStore.appendEvent(fileSaveEvent, consentCache.getContext().loginName());
        }
      }
    } catch (Exception ex) {
      ErrorAdvice.handleError(ex);
    }
  }

  /**
   * Resolves the file to a project, the project to a module and the module to a task, returning
   * null at the first missing link. Because of the hasTask check, getTask is reached only for
   * modules that report a task.
   */
  private SubatoTaskContext getTaskContext(VirtualFile file) {
    // determine project
    final Project project = ProjectLocator.getInstance().guessProjectForFile(file);
    if (project == null) {
      return null;
    }
    final Module module = ModuleUtilCore.findModuleForFile(file, project);
    if (module == null) {
      return null;
    }

    // do we have a subato project?
    final SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
    final SubatoProject subatoProject = subatoProjectService.getSubatoProject(project);
    if (subatoProject == null || !subatoProject.isCompatible() || !subatoProject.hasTask(module)) {
      return null;
    }

    return subatoProject.getTask(module);
  }
}
