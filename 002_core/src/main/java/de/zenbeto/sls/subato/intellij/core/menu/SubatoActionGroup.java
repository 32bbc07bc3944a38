/*
 * Shows the Subato action group only when the event's project maps to a Subato project that
 * reports itself compatible. It also switches the group icon between two logos depending on
 * whether the user is authenticated.
 */
package de.zenbeto.sls.subato.intellij.core.menu;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.icons.MyIcons;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;

import org.jetbrains.annotations.NotNull;

/**
 * Group for Subato actions {@link SubatoProject}.
 *
 */
public class SubatoActionGroup extends DefaultActionGroup implements DumbAware {

  /**
   * BGT makes update run on a background thread, so it only reads services and sets the
   * presentation.
   */
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(AnActionEvent event) {
    final Project project = event.getProject();
    final SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
    // With no project in the event the lookup is skipped, and the group is hidden.
    final SubatoProject subatoProject = project != null ? subatoProjectService.getSubatoProject(project) : null;
    event.getPresentation().setEnabledAndVisible(subatoProject != null && subatoProject.isCompatible());

    final AuthService authService = AuthService.getInstance();
    // The icon is set whether or not the group is visible, so it already matches the auth state
    // when the group is shown.
    if (authService.getContext().isAuthenticated()) {
      event.getPresentation().setIcon(MyIcons.SubatoLogo500);
    } else {
      event.getPresentation().setIcon(MyIcons.SubatoLogoTransparent);
    }
  }
}
