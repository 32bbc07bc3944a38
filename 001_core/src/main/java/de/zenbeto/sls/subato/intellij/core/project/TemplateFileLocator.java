package de.zenbeto.sls.subato.intellij.core.project;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectLocator;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileVisitor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Locates template files of Subato tasks.
 * It saves the owning task context as UserData in the {@link VirtualFile} object.
 */
public class TemplateFileLocator {

  /**
   * Key under which each matched template file carries its task context, so callers can read it
   * back from the returned VirtualFile without resolving the project and module again.
   */
  public static final Key<SubatoTaskContext> TASK_CONTEXT = Key.create("TASK_CONTEXT");

  /**
   * Finds all files at or below the given file that match the template file of their corresponding module.
   * @param file the file or directory to search.
   * @return a list of all found virtual files, that match the template file of the corresponding module.
   */
  public static List<VirtualFile> locateTemplateFiles(VirtualFile file) {
    List<VirtualFile> templateFiles = new ArrayList<>();
    VfsUtilCore.visitChildrenRecursively(file, new VirtualFileVisitor<>() {
      @Override
      public boolean visitFile(@NotNull VirtualFile file) {
        // Directories return true so the walk descends into them; files return false because they
        // have no children to visit.
        if (!file.isDirectory()) {
          SubatoTaskContext taskContext = getTaskContext(file);
          if (taskContext != null) {
            File templateFile = taskContext.resolveTemplateFile().file();
            // Plain path equality without resolving links, so a template reached through a
            // different path to the same file is not matched.
            if (file.toNioPath().equals(templateFile.toPath())) {
              file.putUserData(TASK_CONTEXT, taskContext);
              templateFiles.add(file);
            }
          }
          // don't go deeper, when file is no directory
          return false;
        }
        return true;
      }
    });
    return templateFiles;
  }

  /**
   * Returns null when the file has no project or module, or when the module is not a task of a
   * compatible Subato project.
   */
  private static SubatoTaskContext getTaskContext(VirtualFile file) {
    Project project = ProjectLocator.getInstance().guessProjectForFile(file);
    if (project == null) {
      return null;
    }
    Module module = ModuleUtilCore.findModuleForFile(file, project);
    if (module == null) {
      return null;
    }

    SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
    // only check files of modules that belong to a compatible Subato task
    SubatoProject subatoProject = subatoProjectService.getSubatoProject(project);
    if (subatoProject != null && subatoProject.isCompatible() && subatoProject.hasTask(module)) {
      return subatoProject.getTask(module);
    }
    return null;
  }

}
