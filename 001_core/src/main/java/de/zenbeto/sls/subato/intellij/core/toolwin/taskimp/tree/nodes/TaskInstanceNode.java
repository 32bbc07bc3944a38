/*
 * Leaf node for a task instance, labelled with the name of the instance's task and shown with the
 * task icon.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin.taskimp.tree.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;

import de.zenbeto.sls.subato.intellij.core.api.dto.TaskInstance;
import de.zenbeto.sls.subato.intellij.core.icons.MyIcons;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class TaskInstanceNode extends AbstractTreeNode<TaskInstance> {

    public TaskInstanceNode(Project project, @NotNull TaskInstance value) {
        super(project, value);
    }

    @NotNull
    @Override
    public Collection<? extends AbstractTreeNode<?>> getChildren() {
        // An empty child list makes this a leaf and ends the recursion that collects selected
        // tasks.
        return Collections.emptyList();
    }

    @Override
    protected void update(@NotNull PresentationData presentation) {
        // The label comes from the task behind the instance, not from the instance itself.
        presentation.setPresentableText(getValue().getTask().name());
        presentation.setIcon(MyIcons.Task);
    }

}
