/*
 * Captures edits to a Subato task's template file as file edit events and routes them through a
 * throttler instead of storing each change directly. documentChanged runs a chain of checks:
 * consent, an open editor with a backing file, no whole-text replace, a project, a compatible
 * Subato project, a module with a task, and a path equal to the task's template file. It then
 * builds an event whose snapshot is the document's current in-memory text. The event is passed to
 * the throttler, whose registered callback onThrottledDocumentChanged checks consent again and
 * appends to EventStorage.
 */
package de.zenbeto.sls.subato.intellij.core.fides.event.listener;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectLocator;
import com.intellij.openapi.vfs.VirtualFile;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.fides.Throttler;
import de.zenbeto.sls.subato.intellij.core.fides.event.EventStorage;
import de.zenbeto.sls.subato.intellij.core.fides.event.SessionManager;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.EventFactory;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileEditEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileSnapshot;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class PluginDocumentListener implements DocumentListener {
  private static final Logger LOG = Logger.getInstance(PluginDocumentListener.class);
  /**
   * Created once per listener with onThrottledDocumentChanged as its callback, the
   * THROTTLE_INTERVAL value and a FileEditEventComparator, so every edit seen by this instance
   * goes through the same throttler.
   */
  private final Throttler<FileEditEvent> throttler;
  private final int THROTTLE_INTERVAL = 1000;


  public PluginDocumentListener() {
    this.throttler = new Throttler<>(
        this::onThrottledDocumentChanged,
        THROTTLE_INTERVAL,
        new FileEditEventComparator()
    );
  }

  @Override
  public void documentChanged(@NotNull DocumentEvent event) {
    try {
      // have we got consent?
      final ConsentCache consentCache = ConsentCache.getInstance();
      if (!consentCache.hasConsent()) {
        return;
      }

      // is it valid change that we want to track?
      if (!isValidChange(event)) {
        // isValidChange rejects documents that no editor displays or that have no backing file, so
        // those changes stop here.
        return;
      }

      // was it an automatic replace?
      if (event.isWholeTextReplaced()) {
        // TODO find out what happens when we submit
        return;
      }

      // get file and project context
      final Document document = event.getDocument();
      final VirtualFile file = FileDocumentManager.getInstance().getFile(document);
      if (file == null) {
        return;
      }

      // The project is guessed from the file, and a file that belongs to no open project produces
      // no event.
      final Project project = ProjectLocator.getInstance().guessProjectForFile(file);
      if (project == null) {
        return;
      }

      // do we have a subato project?
      final SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
      final SubatoProject subatoProject = subatoProjectService.getSubatoProject(project);
      // A missing project and an incompatible one are treated alike: the edit is not tracked.
      if (subatoProject == null || !subatoProject.isCompatible()) {
        return;
      }

      LOG.debug("documentChanged: subato project");
      // was the edit in the current task file?
      final Module module = ModuleUtilCore.findModuleForFile(file, project);
      if (module == null) {
        return;
      }

      final SubatoTaskContext taskContext = subatoProject.getTask(module);
      // A module without a task context ends the chain here, even inside a Subato project.
      if (taskContext == null) {
        return;
      }

      final File templateFile = taskContext.resolveTemplateFile().file();
      // Comparing NIO paths means only the exact template file of the module's task counts; edits
      // to any other file in the same module are dropped.
      if (!file.toNioPath().equals(templateFile.toPath())) {
        return;
      }

      // inject session
      final SessionManager sessionManager = project.getService(SessionManager.class);
      // create event
      final EventFactory eventFactory = EventFactory.getInstance();
      final FileEditEvent fileEditEvent = eventFactory.create(FileEditEvent.class, sessionManager.getId());
      // add general data
      fileEditEvent.setExerciseId(taskContext.getState().getExerciseId());
      fileEditEvent.setTaskId(taskContext.getState().getTaskId());
      // create snapshot (that represents changes that will have been made when throttler executes)
      final FileSnapshot snapshot = new FileSnapshot(taskContext.getState().getTemplateFilePath(), document.getText());
      // The snapshot is built from the task state's template path and the document's text, not
      // from SnapshotService, so it can include edits that are not yet saved to disk.
      fileEditEvent.setSnapshot(snapshot);
      // create throttled edit event
      this.throttler.call(fileEditEvent);
    } catch (Exception ex) {
      // Any exception from the lookups, event creation or throttler call is passed to ErrorAdvice
      // instead of leaving documentChanged.
      ErrorAdvice.handleError(ex);
    }
  }

  /**
   * Consent is checked again because this runs as the throttler's callback rather than inside
   * documentChanged. An event accepted while consent was given is still dropped if consent is gone
   * by the time this runs.
   */
  private void onThrottledDocumentChanged(FileEditEvent event) {
    // have we got consent?
    final ConsentCache consentCache = ConsentCache.getInstance();
    if (!consentCache.hasConsent()) {
      return;
    }

    // save event
    final EventStorage eventStore = EventStorage.getInstance();
    eventStore.appendEvent(event, consentCache.getLoginName());
  }

  private boolean isValidChange(DocumentEvent event) {
    // Both conditions must hold: at least one editor must show the document, and the document must
    // map to a file.
    return EditorFactory.getInstance().getEditors(event.getDocument()).length != 0
        && FileDocumentManager.getInstance().getFile(event.getDocument()) != null;
  }
}
