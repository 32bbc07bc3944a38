/*
 * Decides whether a file is one of the include or test files of the task linked to its module.
 * isProtected returns false early when the project has no compatible task project, the file has no
 * file-system path, the file lies outside any module, or the module has no task. Only then does it
 * resolve the task's files and compare their paths with the file's path.
 */
package de.zenbeto.sls.subato.intellij.core.editor;

import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

import de.zenbeto.sls.subato.intellij.core.common.util.JavaFile;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;

public class ProtectedTaskFileUtil {

  public static boolean isProtected(Project project, VirtualFile file) {
    SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
    SubatoProject subatoProject = subatoProjectService.getSubatoProject(project);
    if (subatoProject == null || !subatoProject.isCompatible()) {
      return false;
    }
    VirtualFileSystem fs = file.getFileSystem();
    Path path = fs.getNioPath(file);
    // A null NIO path means the file is not on a local file system, so it cannot match any of the
    // task's files.
    if (path == null) {
      return false;
    }

    com.intellij.openapi.module.Module module = ModuleUtilCore.findModuleForFile(file, project);
    SubatoTaskContext taskContext = module != null ? subatoProject.getTask(module) : null;

    if (taskContext == null) {
      return false;
    }

    ArrayList<File> protectedFiles = new ArrayList<>();
    // The files are resolved again on every call, and both editor providers call this check
    // whenever a file is opened or its notifications are refreshed.
    protectedFiles.addAll(taskContext.resolveIncludeFiles().stream().map(JavaFile::file).toList());
    protectedFiles.addAll(taskContext.resolveTestFiles().stream().map(JavaFile::file).toList());

    // The path strings are compared exactly, without normalisation: "/a/b/../c" does not match
    // "/a/c".
    return protectedFiles.stream().anyMatch(f -> f.toPath().toString().equals(path.toString()));
  }

}
