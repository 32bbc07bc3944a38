package de.zenbeto.sls.subato.intellij.core.common.util;

import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

/**
 * Util class for IntelliJ modules
 */
public class ModuleUtil {

  /**
   * Static method that finds the path to a module
   *
   * @param module Current IntelliJ Module
   * @return root path
   */
  public static File getRoot(com.intellij.openapi.module.Module module) {
    // Takes the directory that holds the module file, not a content root.
    return module.getModuleNioFile().getParent().toFile();
  }

  /**
   * Helper method that adds a directory to a module.
   * The created library is only available to the module that it was added to.
   *
   * @param module Current Intellij Module
   * @param dir    Target directory
   */
  public static void addJarDir(com.intellij.openapi.module.Module module, VirtualFile dir) {
    // Committing root and library models changes project structure, so callers must hold a write
    // action.
    ModuleRootManager moduleRootManager = ModuleRootManager.getInstance(module);
    ModifiableRootModel model = moduleRootManager.getModifiableModel();

    LibraryTable libraryTable = model.getModuleLibraryTable();
    Library library = libraryTable.createLibrary();

    Library.ModifiableModel modifiableModel = library.getModifiableModel();
    // true makes the scan recursive, so jars in subdirectories are added as well.
    modifiableModel.addJarDirectory(dir, true);

    // The library's jar directory is committed first, then the root model, which registers the
    // library with the module.
    modifiableModel.commit();

    model.commit();
  }
}
