/*
 * Shows a term as the tree level above its courses, labelled with the term's name; unlike the
 * other levels, update sets no icon. getChildren returns the course-node list given to the
 * constructor as it stands.
 */
package de.zenbeto.sls.subato.intellij.core.project.view.node;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;

import de.zenbeto.sls.subato.intellij.core.api.dto.Term;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Project view node for a term. Its children are the course nodes of the imported tasks.
 */
public class TermNode extends ProjectViewNode<Term> {

  /**
   * Held by reference; its order is the display order.
   */
  private List<CourseNode> courseNodes;

  public TermNode(Project project, @NotNull Term value, List<CourseNode> courseNodes) {
    super(project, value);
    this.courseNodes = courseNodes;
  }

  @NotNull
  @Override
  public Collection<? extends AbstractTreeNode<?>> getChildren() {
    return courseNodes;
  }

  @Override
  protected void update(@NotNull PresentationData presentation) {
    presentation.setPresentableText(getValue().name());
  }
}
