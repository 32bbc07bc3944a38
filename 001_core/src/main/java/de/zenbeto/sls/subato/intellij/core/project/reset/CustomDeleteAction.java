/*
 * Takes over the IDE's delete action so that deleting task nodes, task module directories or
 * exercise directories of a compatible Subato project removes whole tasks. On each event, update
 * and actionPerformed first resolve the project. Without a compatible project, or when the
 * selection yields no task, both fall back to the inherited delete behaviour. getSelection and the
 * recursive collectTasks fill a Selection record with the tasks and exercise directories they
 * find, and confirmDelete asks the user. Only after a confirmed answer does deleteSelection remove
 * run configurations, modules and files and then refresh the local file system.
 */
package de.zenbeto.sls.subato.intellij.core.project.reset;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.ide.actions.DeleteAction;
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import de.zenbeto.sls.subato.intellij.core.common.util.ModuleUtil;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;
import de.zenbeto.sls.subato.intellij.core.project.view.node.TaskInstanceNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;

public class CustomDeleteAction extends DeleteAction {
  /**
   * Gathers one delete request; the task list holds no duplicates, because both places that add to
   * it check contains first.
   */
  private record Selection(List<SubatoTaskContext> taskContexts, List<VirtualFile> exerciseDirectories,
                           SubatoProject subatoProject) {
  }

  @Override
  public void update(@NotNull AnActionEvent event) {
    SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
    SubatoProject subatoProject = subatoProjectService.getSubatoProject(event.getProject());
    if (subatoProject == null || !subatoProject.isCompatible()) {
      super.update(event);
      return;
    }

    Selection selection = getSelection(subatoProject, event);
    // Exercise directories alone do not enable the custom text; without at least one task the
    // inherited update decides.
    if (!selection.taskContexts().isEmpty()) {
      event.getPresentation().setEnabled(true);

      String msg = "Aufgabe löschen";
      // Any count other than one gets the plural label; for example, three tasks give "3 Aufgaben
      // löschen".
      if (selection.taskContexts().size() != 1) {
        msg = "%s Aufgaben löschen".formatted(selection.taskContexts().size());
      }
      event.getPresentation().setText(msg);
    } else {
      super.update(event);
    }
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent event) {
    SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
    SubatoProject subatoProject = subatoProjectService.getSubatoProject(event.getProject());
    if (subatoProject == null || !subatoProject.isCompatible()) {
      super.actionPerformed(event);
      return;
    }

    Selection selection = getSelection(subatoProject, event);
    if (selection.taskContexts().isEmpty()) {
      super.actionPerformed(event);
      return;
    }

    // Nothing is deleted unless the dialog is answered with the delete button.
    if (confirmDelete(selection)) {
      deleteSelection(selection);
    }
  }

  private Selection getSelection(SubatoProject subatoProject, AnActionEvent event) {
    Selection selection = new Selection(new ArrayList<>(), new ArrayList<>(),
        subatoProject);
    Object[] selectedItems = LangDataKeys.SELECTED_ITEMS.getData(event.getDataContext());
    // An empty or missing selection yields empty lists, which sends both callers to the inherited
    // behaviour.
    if (selectedItems == null || selectedItems.length == 0) {
      return selection;
    }
    for (Object item : selectedItems) {
      // A task node of the project view stands for its task module.
      if (item instanceof TaskInstanceNode node) {
        SubatoTaskContext task = subatoProject.getTask(node.getModule());
        if (task != null && !selection.taskContexts().contains(task)) {
          selection.taskContexts().add(task);
        }
      }
      // A directory node is resolved to its virtual file, and a node without one is skipped.
      if (item instanceof PsiDirectoryNode) {
        PsiDirectoryNode node = (PsiDirectoryNode) item;
        VirtualFile virtualFile = node.getVirtualFile();
        if (virtualFile == null) {
          continue;
        }
        collectTasks(virtualFile, subatoProject, selection);
      }
    }
    return selection;
  }

  private void collectTasks(VirtualFile virtualFile, SubatoProject subatoProject,
                               Selection selection) {
    // An exercise directory is recorded itself and its children are searched recursively, so task
    // directories inside it are collected and nested exercise directories are recorded too.
    if (subatoProject.hasExercise(virtualFile)) {
      selection.exerciseDirectories().add(virtualFile);
      for (VirtualFile child : virtualFile.getChildren()) {
        this.collectTasks(child, subatoProject, selection);
      }
    } else {
      Module module = ModuleUtilCore.findModuleForFile(virtualFile,
          subatoProject.getRootModule().getProject());
      // A directory counts as a task only when it is exactly the directory holding its module
      // file; subdirectories inside a task and directories of no module do not.
      VirtualFile moduleDir = module != null && module.getModuleFile() != null
          ? module.getModuleFile().getParent() : null;
      if (virtualFile.equals(moduleDir)) {
        SubatoTaskContext task = subatoProject.getTask(module);
        if (task != null && !selection.taskContexts().contains(task)) {
          selection.taskContexts().add(task);
        }
      }
    }
  }

  private boolean confirmDelete(Selection selection) {
    String title = selection.taskContexts().size() == 1 ? "Aufgabe löschen" : "Aufgaben löschen";
    String msg = selection.taskContexts().size() == 1
        ? "Bist du sicher, dass du diese Aufgabe löschen möchtest?"
        : "Bist du sicher, dass du diese %s Aufgaben löschen möchtest?".formatted(
            selection.taskContexts().size());

    msg += " Dabei werden alle Dateien unwiderruflich gelöscht.";

    // Button index 0 is the cancel button and the default; only index 1, the delete button,
    // confirms, so any other return value cancels.
    int answer = Messages.showDialog(msg, title, new String[] {"Abbrechen", "Löschen"}, 0,
        Messages.getWarningIcon());

    return answer == 1;
  }

  private void deleteSelection(Selection selection) {
    try {
      Project project = selection.subatoProject().getRootModule().getProject();
      RunManager runManager = RunManager.getInstance(project);
      ModuleManager moduleManager = ModuleManager.getInstance(project);
      LocalFileSystem localFileSystem = LocalFileSystem.getInstance();

      for (SubatoTaskContext taskContext : selection.taskContexts()) {
        // The run configuration is looked up by the task's configuration name and, when present,
        // removed inside a write action.
        RunnerAndConfigurationSettings runConfiguration = runManager.findConfigurationByName(
            taskContext.runConfigurationName());
        if (runConfiguration != null) {
          ApplicationManager.getApplication()
              .runWriteAction(() -> runManager.removeConfiguration(runConfiguration));
        }

        // The roots are read before disposal because the module is needed to find them.
        File moduleRoot = ModuleUtil.getRoot(taskContext.getModule());
        File contentRoot = taskContext.resolveContentRoot();
        // The module is disposed before its module root and content root are deleted recursively,
        // and the file system is refreshed after each task so the IDE sees the removal.
        moduleManager.disposeModule(taskContext.getModule());
        FileUtils.deleteDirectory(moduleRoot);
        FileUtils.deleteDirectory(contentRoot);
        ApplicationManager.getApplication().runWriteAction(() -> localFileSystem.refresh(false));
      }

      // Exercise directories are deleted only after all tasks are handled, since collectTasks
      // found those tasks inside them.
      for (VirtualFile exerciseDirectory : selection.exerciseDirectories()) {
        FileUtils.deleteDirectory(exerciseDirectory.toNioPath().toFile());
      }

      ApplicationManager.getApplication().runWriteAction(() -> localFileSystem.refresh(false));
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}
