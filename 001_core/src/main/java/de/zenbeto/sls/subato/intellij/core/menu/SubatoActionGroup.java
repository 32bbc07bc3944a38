/*
 * Decides when the general subato menu group appears and which logo it carries. The group is
 * enabled and visible only when the event's project maps to a subato project that reports itself
 * compatible. Its icon switches between the solid and the transparent logo depending on the
 * current authentication state.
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
 * Generic menu actions for subato.
 */
public class SubatoActionGroup extends DefaultActionGroup implements DumbAware {
  @NotNull
  @Override
  public ActionUpdateThread getActionUpdateThread() {
    // BGT makes the platform call update on a background thread, so the service lookups below do
    // not run on the UI thread.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(AnActionEvent event) {
    Project project = event.getProject();

    SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
    // Without an open project the lookup is skipped and the result is null, which hides the group
    // on the next line.
    SubatoProject subatoProject = project != null ? subatoProjectService.getSubatoProject(project) : null;
    event.getPresentation().setEnabledAndVisible(subatoProject != null && subatoProject.isCompatible());

    AuthService authService = AuthService.getInstance();
    // Authentication is checked on every update, so the icon follows login and logout without any
    // extra wiring.
    if (authService.getAuthContext().isAuthenticated()) {
      event.getPresentation().setIcon(MyIcons.SubatoLogo500);
    } else {
      event.getPresentation().setIcon(MyIcons.SubatoLogoTransparent);
    }
  }
}
