/*
 * Shows the Subato module action group only when the selection holds exactly one task instance
 * node whose module is a task of the project's Subato project. getModuleFromEvent reduces the
 * selection to that module. update then resolves the Subato project from the module's project and
 * checks hasTask. Like the project-level group, it swaps its icon by authentication state.
 */
package de.zenbeto.sls.subato.intellij.core.menu;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.icons.MyIcons;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;
import de.zenbeto.sls.subato.intellij.core.project.view.node.TaskInstanceNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Group for Subato actions in the context of a selected task module.
 *
 */
public class SubatoModuleGroup extends DefaultActionGroup implements DumbAware {

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(AnActionEvent event) {
    final Module module = getModuleFromEvent(event);
    final SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
    final SubatoProject subatoProject = module != null ? subatoProjectService.getSubatoProject(module.getProject()) : null;
    // hasTask is only reached when a Subato project was found; a module outside any Subato project
    // hides the group.
    final boolean isSubatoModule = subatoProject != null && subatoProject.hasTask(module);
    event.getPresentation().setEnabledAndVisible(isSubatoModule);

    final AuthService authService = AuthService.getInstance();
    // The icon follows the auth state even while the group is hidden.
    if (authService.getContext().isAuthenticated()) {
      event.getPresentation().setIcon(MyIcons.SubatoLogo500);
    } else {
      event.getPresentation().setIcon(MyIcons.SubatoLogoTransparent);
    }
  }

  private Module getModuleFromEvent(AnActionEvent event) {
    // SELECTED_ITEMS is null when the context offers no selection, and that case is treated as an
    // empty list.
    final Object[] selectedItems = LangDataKeys.SELECTED_ITEMS.getData(event.getDataContext());
    final List<TaskInstanceNode> selectedTaskInstanceNodes = selectedItems != null
        ? Arrays.stream(selectedItems)
          .filter(i -> i instanceof TaskInstanceNode)
          .map(i -> (TaskInstanceNode) i)
          .toList()
      : new ArrayList<>();

    // Only task instance nodes count. One task node plus a file yields that node's module, while
    // two task nodes or none yield null and hide the group.
    return selectedTaskInstanceNodes.size() == 1 ? selectedTaskInstanceNodes.get(0).getModule() : null;
  }


}
