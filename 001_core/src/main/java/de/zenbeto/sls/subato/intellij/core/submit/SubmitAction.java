/*
 * Context-menu action that submits the task behind a single selected task node in the project
 * view. getModuleFromEvent resolves the module, SubatoProjectService supplies the project, and the
 * project maps the module to its SubatoTaskContext, which SubmitController then takes through the
 * submission. update applies the same checks to enable the action and adds the forced-login rule.
 * actionPerformed repeats those checks and returns quietly when any step yields nothing.
 */
package de.zenbeto.sls.subato.intellij.core.submit;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.common.config.ConfigService;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;
import de.zenbeto.sls.subato.intellij.core.project.view.node.TaskInstanceNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An {@link AnAction} implementation for triggering a solution upload for a module.<br>
 * It shows the {@link SubmitDialog}, asks the user for options and, if accepted, uploads the source files of the module to the backend.
 */
public class SubmitAction extends AnAction implements DumbAware {

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // The background update thread fits the project and auth service lookups made in update.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    try {
      var module = getModuleFromEvent(e);

      if (module == null) {
        return;
      }

      var subatoProjectService = SubatoProjectService.getInstance();
      var subatoProject = subatoProjectService.getSubatoProject(module.getProject());

      // Incompatible or non-Subato projects end the action silently rather than reporting an
      // error.
      if (subatoProject == null || !subatoProject.isCompatible()) {
        return;
      }

      SubatoTaskContext taskContext = subatoProject.getTask(module);
      
      if (taskContext == null) {
        return;
      }

      var submitController = new SubmitController(taskContext);
      submitController.requestSubmit();
    } catch (Exception ex) {
      // Exceptions from building or running the controller go to ErrorAdvice instead of escaping
      // to the platform.
      ErrorAdvice.handleError(ex);
    }
  }

  @Override
  public void update(@NotNull AnActionEvent event) {
    var module = getModuleFromEvent(event);
    var authService = AuthService.getInstance();
    var isAuthenticated = authService.getAuthContext().isAuthenticated();

    var subatoProjectService = SubatoProjectService.getInstance();
    var subatoProject = module != null ? subatoProjectService.getSubatoProject(module.getProject()) : null;

    // Short-circuit evaluation calls hasTask only when a compatible project was found, so module
    // is non-null there.
    var isSubatoModule = subatoProject != null && subatoProject.isCompatible() && subatoProject.hasTask(module);
    var configService = ConfigService.getInstance();
    event.getPresentation().setEnabled(isSubatoModule && (!configService.getConfig().forceLogin() || isAuthenticated));
  }

  private Module getModuleFromEvent(AnActionEvent event) {
    var selectedItems = LangDataKeys.SELECTED_ITEMS.getData(event.getDataContext());
    List<TaskInstanceNode> selectedTaskInstanceNodes = selectedItems != null ? Arrays.stream(selectedItems)
        .filter(i -> i instanceof TaskInstanceNode)
        .map(i -> (TaskInstanceNode) i)
        .toList() : new ArrayList<>();

    // Exactly one TaskInstanceNode must be selected, and other kinds of selected items are
    // ignored. One task node plus a file still counts, while two task nodes or none give null and
    // disable the action.
    return selectedTaskInstanceNodes.size() == 1 ? selectedTaskInstanceNodes.get(0).getModule() : null;
  }

}
