/*
 * Shows one imported task in the project view, labelled with the task name from the task context's
 * state rather than the module directory's name. The files come from the wrapped PsiDirectoryNode:
 * getChildren delegates to it, so the task's entries appear directly under this node with no extra
 * directory level.
 */
package de.zenbeto.sls.subato.intellij.core.project.view.node;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import de.zenbeto.sls.subato.intellij.core.icons.MyIcons;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Project view node for an imported task, shown with its task name. Its children are the entries
 * of the task module's directory.
 */
public class TaskInstanceNode extends ProjectViewNode<SubatoTaskContext> {

  /**
   * Supplies only the children; this node's own label and icon replace the directory node's.
   */
  private PsiDirectoryNode taskModuleNode;

  public TaskInstanceNode(Project project, @NotNull SubatoTaskContext value, PsiDirectoryNode taskModuleNode) {
    super(project, value);
    this.taskModuleNode = taskModuleNode;
  }

  /**
   * Reads the module from the wrapped task context on each call.
   */
  public Module getModule() {
    return getValue().getModule();
  }

  @NotNull
  @Override
  public Collection<? extends AbstractTreeNode<?>> getChildren() {
    return taskModuleNode.getChildren();
  }

  @Override
  protected void update(@NotNull PresentationData presentation) {
    presentation.setPresentableText(getValue().getState().getTaskName());
    presentation.setIcon(MyIcons.Task);
  }
}
