package de.zenbeto.sls.subato.intellij.core.project.view;

import com.intellij.ide.projectView.TreeStructureProvider;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode;
import com.intellij.ide.projectView.impl.nodes.PsiFileNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.vfs.VirtualFile;

import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * This implementation is used to hide the .iml files and other files used by IntelliJ from the user.
 */
public class SubatoProjectViewProvider implements TreeStructureProvider {

  @NotNull
  @Override
  public Collection<AbstractTreeNode<?>> modify(@NotNull AbstractTreeNode<?> parent, @NotNull Collection<AbstractTreeNode<?>> children, ViewSettings settings) {
    final SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
    final SubatoProject subatoProject = subatoProjectService.getSubatoProject(parent.getProject());
    // only modify the project view if the current workspace is a valid subato project
    if(subatoProject != null && subatoProject.isCompatible()) {
      final ArrayList<AbstractTreeNode<?>> nodes = new ArrayList<>();

      for(AbstractTreeNode<?> child : children) {
        VirtualFile file = null;
        if(child instanceof PsiDirectoryNode directoryNode) {
          file = directoryNode.getVirtualFile();
        }

        if(child instanceof PsiFileNode fileNode) {
          file = fileNode.getVirtualFile();
        }

        // Only directory and file nodes carry a file. Any other node keeps file null and is always
        // kept.
        if(file != null && this.hideFile(file)) continue;

        nodes.add(child);
      }

      return nodes;
    }
    // Projects that are not Subato projects, or are incompatible, get their children back
    // unchanged.
    return children;
  }

  /**
   * Names are matched exactly and case-sensitively at every depth, so any folder called out, lib
   * or .idea is hidden, not only the root one. An "IML" extension is not hidden.
   */
  private boolean hideFile(VirtualFile file) {
    final List<String> ignoredExtensions = List.of("iml");
    final List<String> ignoredNames = List.of("out", "lib", ".idea");

    return (file.getExtension() != null && ignoredExtensions.contains(file.getExtension()) ||
      (ignoredNames.contains(file.getName())));
  }
}
