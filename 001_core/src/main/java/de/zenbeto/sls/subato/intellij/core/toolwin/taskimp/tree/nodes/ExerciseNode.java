/*
 * Tree node for an exercise, labelled with the exercise name and the exercise icon, whose children
 * are the task instance nodes given at construction.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin.taskimp.tree.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;

import de.zenbeto.sls.subato.intellij.core.api.dto.Exercise;
import de.zenbeto.sls.subato.intellij.core.icons.MyIcons;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ExerciseNode extends AbstractTreeNode<Exercise> {

    /**
     * Stored by reference and returned unchanged from getChildren; the tree walks it to show
     * tasks, and getSelectedTasks walks it to expand a selected exercise.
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
