package de.zenbeto.sls.subato.intellij.core.override;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.ide.IdeBundle;
import com.intellij.ide.actions.DeleteAction;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;
import de.zenbeto.sls.subato.intellij.core.fides.event.EventStorage;
import de.zenbeto.sls.subato.intellij.core.fides.event.SessionManager;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.EventFactory;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileDeleteEvent;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;
import de.zenbeto.sls.subato.intellij.core.project.view.node.CourseNode;
import de.zenbeto.sls.subato.intellij.core.project.view.node.ExerciseNode;
import de.zenbeto.sls.subato.intellij.core.project.view.node.TaskInstanceNode;
import de.zenbeto.sls.subato.intellij.core.project.view.node.TermNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Override of file deletion action to prevent accidentally deleting the content root not backed by the module
 * under the hood. When the module is selected to be deleted along with the files are both deleted at once after
 * confirmation without showing additional warning dialogs.
 */
public class SubatoDeleteAction extends DeleteAction{
  /**
   * Stock delete behaviour applies unless the selection holds at least one task in a compatible
   * subato project.
   */
  @Override
  public void update(@NotNull AnActionEvent event) {
    SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
    SubatoProject subatoProject = subatoProjectService.getSubatoProject(event.getProject());
    if (subatoProject != null && subatoProject.isCompatible()) {
      Selection selection = getSelection(subatoProject, event);
      if (selection.taskContexts().isEmpty()) {
        super.update(event);
      } else {
        // Enable the delete action for subato task contexts
        event.getPresentation().setEnabled(true);
        // The stock update is skipped on this branch, so the label has to be set here.
        event.getPresentation().setText(IdeBundle.messagePointer("action.delete"));
      }
    } else {
      super.update(event);
    }
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent event) {
    SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
    SubatoProject subatoProject = subatoProjectService.getSubatoProject(event.getProject());
    if (subatoProject != null && subatoProject.isCompatible()) {
      Selection selection = getSelection(subatoProject, event);
      if (selection.taskContexts().isEmpty()) {
        // When tasks are selected, only they are deleted. Other selected files are ignored rather
        // than passed to the stock delete.
        super.actionPerformed(event);
      } else {
        // Delete the selected subato task contexts
        if(confirmDelete()) {
          deleteSelection(selection);
        }
      }
    } else {
      super.actionPerformed(event);
    }
  }

  /**
   * taskContexts is filled in place by collectSelectedTasks and never holds the same task twice.
   */
  private static record Selection(List<SubatoTaskContext> taskContexts, SubatoProject subatoProject) {
  }

  /**
   * Return all selected subato task contexts from the event.
   *
   * @param subatoProject Subato project the selected tasks belong to
   * @param event Event containing the selection in the project view
   * @return Selection containing the selected subato task contexts.
   */
  private Selection getSelection(SubatoProject subatoProject, AnActionEvent event) {
    Selection selection = new Selection(new ArrayList<>(), subatoProject);
    Object[] treeSelection = LangDataKeys.SELECTED_ITEMS.getData(event.getDataContext());
    if (treeSelection == null || treeSelection.length == 0) {
      return selection;
    }

    for (Object obj : treeSelection) {
      if (obj instanceof AbstractTreeNode<?> node) {
        collectSelectedTasks(node, selection);
      }
    }

    return selection;
  }

  /**
   * Recurses through course, exercise and term nodes, so selecting a grouping node collects every
   * task beneath it. Other node types are not descended into. Disposed modules and modules without
   * a task are skipped.
   */
  private void collectSelectedTasks(AbstractTreeNode<?> node, Selection selection) {
    if (node instanceof TaskInstanceNode taskInstanceNode) {
      Module module = taskInstanceNode.getModule();
      if(module != null && !module.isDisposed()) {
        SubatoTaskContext task = selection.subatoProject().getTask(module);
        if (task != null && !selection.taskContexts().contains(task)) {
          selection.taskContexts().add(task);
        }
      }
    }

    if (node instanceof CourseNode || node instanceof ExerciseNode || node instanceof TermNode) {
      for (AbstractTreeNode<?> child : node.getChildren()) {
        collectSelectedTasks(child, selection);
      }
    }
  }

  /**
   * Display a warning dialog and ask if the selected subato task contexts should be deleted.
   */
  private boolean confirmDelete() {
    String title = "Aufgaben löschen";
    String msg = "Bist du sicher, dass du die Aufgaben löschen möchtest? Dabei werden alle Dateien unwiderruflich gelöscht.";
    // Index 0 ("Abbrechen") is the default button, so pressing Enter cancels. Any answer other
    // than 1, including closing the dialog, means no.
    int answer = Messages.showDialog(msg, title, new String[]{"Abbrechen", "Löschen"}, 0, Messages.getWarningIcon());
    return answer == 1;
  }

  /**
   * Delete the selection by disposing of the associated module and deleting the underlying file structure.
   */
  private void deleteSelection(Selection selection) {
    try {
      // All run configuration, module and save operations use this one project.
      Project project = selection.subatoProject().getRootModule().getProject();
      RunManager runManager = RunManager.getInstance(project);
      ModuleManager moduleManager = ModuleManager.getInstance(project);
      LocalFileSystem localFileSystem = LocalFileSystem.getInstance();
      for (SubatoTaskContext taskContext : selection.taskContexts()) {
        // Remove the run configuration associated with this module.
        RunnerAndConfigurationSettings runConfiguration = runManager.findConfigurationByName(taskContext.runConfigurationName());
        // Only a configuration whose name matches exactly is removed; the removal needs a write
        // action.
        if (runConfiguration != null) {
          ApplicationManager.getApplication().runWriteAction(() -> {
            runManager.removeConfiguration(runConfiguration);
          });
        }

        // Look up the template file; the deletion is only logged if it exists.
        File templateFile = taskContext.resolveTemplateFile().file();
        VirtualFile virtualTemplateFile =  localFileSystem.findFileByIoFile(templateFile);

        // Get the content root and iml root paths
        File contentRoot = taskContext.resolveContentRoot();
        File imlRoot = taskContext.resolveImlRoot();

        // Dispose of the module.
        ApplicationManager.getApplication().runWriteAction(() -> {
          // Module disposal needs a write action and happens before the files on disk are removed.
          moduleManager.disposeModule(taskContext.getModule());
        });

        // Delete the content root and iml root directories from disk.
        FileUtils.deleteDirectory(contentRoot);
        FileUtils.deleteDirectory(imlRoot);

        // Log deleted task instance
        if (virtualTemplateFile != null) {
          logFileDelete(taskContext);
        }
      }

      // Refresh the virtual file system so the deleted files disappear in the UI
      ApplicationManager.getApplication().runWriteAction(() -> {
        // A synchronous refresh, so the tree is up to date before the project is saved.
        localFileSystem.refresh(false);
      });

      // Save the project to keep track of the deleted modules.
      project.save();
    } catch (IOException e) {
      // An I/O failure aborts the loop. Tasks already processed stay deleted, and the refresh and
      // save are skipped.
      throw new RuntimeException(e);
    }
  }

  /**
   * Log event for deleted task instance.
   *
   * @param taskContext subato task context to create file delete event for
   */
  private void logFileDelete(SubatoTaskContext taskContext) {
    ConsentCache consentCache = ConsentCache.getInstance();
    // Events are only recorded with consent, and they are stored under the current login name.
    if (consentCache.hasConsent()) {
      SessionManager sessionManager = taskContext.getModule().getProject().getService(SessionManager.class);
      EventFactory eventFactory = EventFactory.getInstance();
      FileDeleteEvent fileDeleteEvent = eventFactory.create(FileDeleteEvent.class, sessionManager.getId());
      fileDeleteEvent.setExerciseId(taskContext.getState().getExerciseId());
      fileDeleteEvent.setTaskId(taskContext.getState().getTaskId());

      EventStorage eventStorage = EventStorage.getInstance();
      eventStorage.appendEvent(fileDeleteEvent, consentCache.getLoginName());
    }
  }
}
