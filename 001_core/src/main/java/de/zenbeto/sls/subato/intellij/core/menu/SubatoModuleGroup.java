/*
 * Shows the module-specific subato menu group only when exactly one task instance node is selected
 * in the project view and its module is a task of the subato project. getModuleFromEvent reduces
 * the selection to at most one module. update then checks that module against the project to set
 * visibility. The icon reflects the authentication state, as in the generic group.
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
 * Module specific actions.
 */
public class SubatoModuleGroup extends DefaultActionGroup implements DumbAware {
  @NotNull
  @Override
  public ActionUpdateThread getActionUpdateThread() {
    // Background-thread updates also apply here, so reading the selection and querying services
    // happen off the UI thread.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(AnActionEvent event) {
    Module module = getModuleFromEvent(event);

    SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
    // module.getProject() is reached only when a module was found; a null module yields a null
    // project and hides the group.
    SubatoProject subatoProject = module != null ? subatoProjectService.getSubatoProject(module.getProject()) : null;
    // hasTask decides membership, so a single selected node whose module is not a task of this
    // subato project still hides the group.
    final boolean isSubatoModule = subatoProject != null && subatoProject.hasTask(module);
    event.getPresentation().setEnabledAndVisible(isSubatoModule);

    AuthService authService = AuthService.getInstance();
    if (authService.getAuthContext().isAuthenticated()) {
      event.getPresentation().setIcon(MyIcons.SubatoLogo500);
    } else {
      event.getPresentation().setIcon(MyIcons.SubatoLogoTransparent);
    }

  }

  /**
   * Return the module from the event if there is only one module selected.
   *
   * @param event Event containing the selected element in the project view
   * @return The selected module or null
   */
  private Module getModuleFromEvent(AnActionEvent event) {
    // SELECTED_ITEMS can be null when the context carries no selection; that case becomes an empty
    // list below.
    Object[] selection = LangDataKeys.SELECTED_ITEMS.getData(event.getDataContext());

    List<TaskInstanceNode> selectedTaskInstanceNodes = selection != null ?
      Arrays.stream(selection)
        .filter(i -> i instanceof TaskInstanceNode)
        .map(i -> (TaskInstanceNode) i)
        .toList() : new ArrayList<>();

    // Any count other than one, such as zero or two task nodes, gives null. Non-task nodes are
    // filtered out first, so one task node plus a folder still counts as one.
    return selectedTaskInstanceNodes.size() == 1 ? selectedTaskInstanceNodes.get(0).getModule() : null;
  }

}
