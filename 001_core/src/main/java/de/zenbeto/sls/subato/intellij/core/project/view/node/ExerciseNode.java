/*
 * Shows an exercise as the tree level between a course and its tasks, labelled with the exercise's
 * getName() and the exercise icon. getChildren returns the task-instance node list passed to the
 * constructor, unchanged, each time it is asked.
 */
package de.zenbeto.sls.subato.intellij.core.project.view.node;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;

import de.zenbeto.sls.subato.intellij.core.api.dto.Exercise;
import de.zenbeto.sls.subato.intellij.core.icons.MyIcons;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Project view node for an exercise. Its children are the nodes of its imported tasks.
 */
public class ExerciseNode extends ProjectViewNode<Exercise> {

  /**
   * Kept by reference; the order of this list is the order in which the tasks appear under the
   * exercise.
   */
  private List<TaskInstanceNode> taskInstanceNodes;

  public ExerciseNode(Project project, @NotNull Exercise value, List<TaskInstanceNode> taskInstanceNodes) {
    super(project, value);
    this.taskInstanceNodes = taskInstanceNodes;
  }

  @NotNull
  @Override
  public Collection<? extends AbstractTreeNode<?>> getChildren() {
    return taskInstanceNodes;
  }

  @Override
  protected void update(@NotNull PresentationData presentation) {
    presentation.setPresentableText(getValue().getName());
    presentation.setIcon(MyIcons.Exercise);
  }
}
