/*
 * Tree node for a course, labelled with the course name and the course icon, whose children are
 * the exercise nodes handed to the constructor.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin.taskimp.tree.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;

import de.zenbeto.sls.subato.intellij.core.api.dto.Course;
import de.zenbeto.sls.subato.intellij.core.icons.MyIcons;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CourseNode extends AbstractTreeNode<Course> {

    /**
     * Kept by reference and returned as is by getChildren, so later changes to the caller's list
     * show up as children.
     */
    private List<ExerciseNode> exerciseNodes;

    public CourseNode(Project project, @NotNull Course value, List<ExerciseNode> exerciseNodes) {
        super(project, value);
        this.exerciseNodes = exerciseNodes;
    }

    @Override
    protected void update(@NotNull PresentationData presentation) {
        presentation.setPresentableText(getValue().name());
        presentation.setIcon(MyIcons.Course);
    }

    @NotNull
    @Override
    public Collection<? extends AbstractTreeNode<?>> getChildren() {
        return exerciseNodes;
    }
}
