/*
 * A context-menu action that resets the task of one module selected in the project view. Both
 * update and actionPerformed get the module from the selection through getModuleFromEvent. They
 * then look up the project through SubatoProjectService; that project must exist, be compatible
 * and hold a task for the module. actionPerformed hands the module's task context to a
 * ResetController, which asks for confirmation and then resets. update also requires
 * authentication when the configuration forces login.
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
import de.zenbeto.sls.subato.intellij.core.common.config.ConfigService;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;
import de.zenbeto.sls.subato.intellij.core.project.view.node.TaskInstanceNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ResetAction extends AnAction implements DumbAware {

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.BGT;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        try {
            Module module = getModuleFromEvent(e);
            // These guards repeat update's checks on the current selection; if any of them fails,
            // the action ends without a message.
            if (module == null) return;
            SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
            SubatoProject subatoProject = subatoProjectService.getSubatoProject(module.getProject());
            if (subatoProject == null || !subatoProject.isCompatible()) return;
            SubatoTaskContext taskContext = subatoProject.getTask(module);
            if (taskContext == null) return;
            ResetController resetController = new ResetController(taskContext);
            resetController.requestReset();
        } catch (Exception ex) {
            // Failures during lookup or the reset request go to ErrorAdvice instead of reaching
            // the action system.
            ErrorAdvice.handleError(ex);
        }
    }

    @Override
    public void update(@NotNull AnActionEvent event) {
        Module module = getModuleFromEvent(event);
        AuthService authService = AuthService.getInstance();
        boolean isAuthenticated = authService.getAuthContext().isAuthenticated();
        SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
        SubatoProject subatoProject = module != null ? subatoProjectService.getSubatoProject(module.getProject()) : null;
        // hasTask is reached only when a project was found, which in turn requires a non-null
        // module.
        var isSubatoModule = subatoProject != null && subatoProject.isCompatible() && subatoProject.hasTask(module);
        ConfigService configService = ConfigService.getInstance();
        // For example, a single selected task node in a compatible project, with forceLogin false,
        // is enabled whether or not the user is logged in.
        event.getPresentation().setEnabled(isSubatoModule && (!configService.getConfig().forceLogin() || isAuthenticated));
    }

    private Module getModuleFromEvent(AnActionEvent event) {
        // SELECTED_ITEMS may be null when nothing is selected; that case becomes an empty list.
        Object[] selectedItems = LangDataKeys.SELECTED_ITEMS.getData(event.getDataContext());
        List<TaskInstanceNode> selectedTaskInstanceNodes = selectedItems != null
                ? Arrays.stream(selectedItems)
                .filter(i -> i instanceof TaskInstanceNode)
                .map(i -> (TaskInstanceNode) i)
                .toList()
                : new ArrayList<>();
        // Exactly one task instance node must be selected, and other kinds of selected items are
        // ignored. One task node plus a folder still yields that node's module, but two task nodes
        // yield null and disable the action.
        return selectedTaskInstanceNodes.size() == 1 ? selectedTaskInstanceNodes.get(0).getModule() : null;
    }
}
