/*
 * Resets the task of a module selected as a single TaskInstanceNode, for example in a project
 * view. update and actionPerformed both resolve the module through getModuleFromEvent.
 * actionPerformed then needs a compatible Subato project that holds a task context for that module
 * before handing it to ResetController. It returns silently at each missing step. update enables
 * the action only for an authenticated user and a compatible project whose hasTask accepts the
 * module.
 */
package de.zenbeto.sls.subato.intellij.core.project.reset;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;
import de.zenbeto.sls.subato.intellij.core.project.view.node.TaskInstanceNode;

import java.util.ArrayList;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class ResetAction extends AnAction implements DumbAware {

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.BGT;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        try {
            var module = getModuleFromEvent(e);
            if(module == null) return;

            var subatoProjectService = SubatoProjectService.getInstance();

            var subatoProject = subatoProjectService.getSubatoProject(module.getProject());
            // An incompatible or non-Subato project ends the action without any message, matching
            // the disabled state update would set.
            if(subatoProject == null || !subatoProject.isCompatible()) return;

            var taskContext = subatoProject.getTask(module);
            // A module without a task context is skipped instead of passing null to
            // ResetController.
            if(taskContext == null) return;

            var resetController = new ResetController(taskContext);
            resetController.requestReset();
        } catch (Exception ex) {
            ErrorAdvice.handleError(ex);
        }
    }

    @Override
    public void update(@NotNull AnActionEvent event) {
        var module = getModuleFromEvent(event);

        var authService = AuthService.getInstance();
        var isAuthenticated = authService.getContext().isAuthenticated();

        var subatoProjectService = SubatoProjectService.getInstance();
        // Checking the module for null first avoids calling getProject on a null module when no
        // single task node is selected.
        var subatoProject = module != null ? subatoProjectService.getSubatoProject(module.getProject()) : null;

        // Short-circuit evaluation means hasTask is only called on a non-null, compatible project.
        var isSubatoModule = subatoProject != null && subatoProject.isCompatible()
                && subatoProject.hasTask(module);

        event.getPresentation().setEnabled(isSubatoModule && isAuthenticated);
    }

    /**
     * Get the selected module from the given event.
     * If a task instance node is selected, the module of that node is returned.
     *
     * @param event the event.
     * @return the module or null.
     */
    private Module getModuleFromEvent(AnActionEvent event)
    {
        // SELECTED_ITEMS can be null when the data context carries no selection, which the next
        // line maps to an empty list.
        var selectedItems = LangDataKeys.SELECTED_ITEMS.getData(event.getDataContext());
        var selectedTaskInstanceNodes = selectedItems != null ? Arrays.stream(selectedItems).filter(i -> i instanceof TaskInstanceNode).map(i -> (TaskInstanceNode)i).toList() : new ArrayList<TaskInstanceNode>();
        // Requires exactly one task node among the selected items; other items are filtered out.
        // For example, one TaskInstanceNode plus a plain file still yields that node's module,
        // while two TaskInstanceNodes give size 2 and so null.
        return selectedTaskInstanceNodes.size() == 1 ? selectedTaskInstanceNodes.get(0).getModule() : null;
    }
}
