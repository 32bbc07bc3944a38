/*
 * Shows a course as one level of the project view tree, labelled with the course's name and the
 * course icon. Its children are the exercise nodes handed to the constructor, returned as they
 * stand on every getChildren call.
 */
package de.zenbeto.sls.subato.intellij.core.project.view.node;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;

import de.zenbeto.sls.subato.intellij.core.api.dto.Course;
import de.zenbeto.sls.subato.intellij.core.icons.MyIcons;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Project view node for a course. Its children are the exercise nodes of the imported tasks.
 */
public class CourseNode extends ProjectViewNode<Course> {

  /**
   * Held by reference and never rebuilt here, so the builder's order is the display order and
   * later changes to the list show on the next getChildren call.
   */
  private List<ExerciseNode> exerciseNodes;

  public CourseNode(Project project, @NotNull Course value, List<ExerciseNode> exerciseNodes) {
    super(project, value);
    this.exerciseNodes = exerciseNodes;
  }

  @NotNull
  @Override
  public Collection<? extends AbstractTreeNode<?>> getChildren() {
    return exerciseNodes;
  }

  @Override
  protected void update(@NotNull PresentationData presentation) {
    presentation.setPresentableText(getValue().name());
    presentation.setIcon(MyIcons.Course);
  }
}
