/*
 * Keeps ActiveTaskManager in step with the editor tab the user is on. Selection changes and file
 * closes both end in handleFileSelection, which maps the file to its module and the module to a
 * Subato task. When no editor or file remains after a close, the active task is cleared instead.
 */
package de.zenbeto.sls.subato.intellij.core.editor;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerEvent;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;
import de.zenbeto.sls.subato.intellij.core.project.task.SubatoTaskContext;

import org.jetbrains.annotations.NotNull;

public class TrackActiveTaskListener implements FileEditorManagerListener {

  @NotNull
  private final Project project;

  public TrackActiveTaskListener(@NotNull Project project) {
    this.project = project;
  }

  /**
   * The closed file itself is ignored; the editor still selected after the close decides the task,
   * and if there is none the task is cleared.
   */
  @Override
  public void fileClosed(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
    FileEditor selectedEditor = source.getSelectedEditor();

    if (selectedEditor == null) {
      setCurrentTaskContext(null);
      return;
    }

    VirtualFile openFile = selectedEditor.getFile();

    if (openFile == null) {
      setCurrentTaskContext(null);
      return;
    }

    handleFileSelection(openFile);
  }

  @Override
  public void selectionChanged(@NotNull FileEditorManagerEvent event) {
    // A selection with no new file is skipped; fileClosed covers the case where the last editor
    // goes away.
    if (event.getNewFile() != null) {
      handleFileSelection(event.getNewFile());
    }
  }

  private void handleFileSelection(VirtualFile file) {
    Module module = ModuleUtil.findModuleForFile(file, project);

    // Files outside any module, or in a missing or incompatible Subato project, keep the previous
    // task active rather than clearing it.
    if (module == null) {
      return;
    }

    SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
    SubatoProject subatoProject = subatoProjectService.getSubatoProject(module.getProject());

    if (subatoProject == null || !subatoProject.isCompatible()) {
      return;
    }

    // A module without a task yields null here, which the manager treats as switching to no task.
    SubatoTaskContext taskContext = subatoProject.getTask(module);
    setCurrentTaskContext(taskContext);
  }

  private void setCurrentTaskContext(SubatoTaskContext taskContext) {
    ActiveTaskManager activeTaskManager = project.getService(ActiveTaskManager.class);
    activeTaskManager.setCurrentTaskContext(taskContext);
  }
}
