/*
 * Keeps the project's ActiveTaskManager pointed at the task of the file in the selected editor.
 * selectionChanged and fileClosed both route the newly visible file through handleFileSelection.
 * That method looks up the file's module and the module's task and stores the task, or null. When
 * closing a file leaves no selected editor or file, the task is cleared directly.
 */
package de.zenbeto.sls.subato.intellij.core.editor;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerEvent;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;

import org.jetbrains.annotations.NotNull;

public class TrackActiveTaskListener implements FileEditorManagerListener {

  @NotNull
  private final Project project;

  public TrackActiveTaskListener(@NotNull Project project) {
    this.project = project;
  }

  @Override
  public void fileClosed(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
    // This runs after the close, so the selected editor is whichever one remains visible, if any.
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
    // A null new file is ignored, which leaves the previous task in place; clearing happens in
    // fileClosed once no editor remains.
    if (event.getNewFile() == null) {
      return;
    }
    handleFileSelection(event.getNewFile());
  }

  private void handleFileSelection(VirtualFile file) {
    com.intellij.openapi.module.Module module = ModuleUtil.findModuleForFile(file, project);
    SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
    SubatoProject subatoProject = subatoProjectService.getSubatoProject(project);
    // Without a compatible task project the method returns without touching the manager, so an
    // earlier context stays set.
    if (subatoProject == null || !subatoProject.isCompatible()) {
      return;
    }
    // Files outside any module belong to no task
    SubatoTaskContext taskContext = module != null ? subatoProject.getTask(module) : null;
    // A null context clears the active task, for example when a module has no task.
    setCurrentTaskContext(taskContext);
  }

  private void setCurrentTaskContext(SubatoTaskContext taskContext) {
    ActiveTaskManager activeTaskManager = project.getService(ActiveTaskManager.class);
    activeTaskManager.setCurrentTaskContext(taskContext);
  }

}
