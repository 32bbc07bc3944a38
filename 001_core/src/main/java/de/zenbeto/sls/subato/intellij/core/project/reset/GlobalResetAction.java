/*
 * A project-wide action that resets whichever task the ActiveTaskManager currently holds, by
 * handing its context to a ResetController that asks for confirmation first. update enables the
 * action only when a current task exists and, if the configuration forces login, the user is
 * authenticated.
 */
package de.zenbeto.sls.subato.intellij.core.project.reset;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.common.config.ConfigService;
import de.zenbeto.sls.subato.intellij.core.editor.ActiveTaskManager;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;

import org.jetbrains.annotations.NotNull;

public class GlobalResetAction extends AnAction implements DumbAware {

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        // The platform calls update on a background thread; update only queries services.
        return ActionUpdateThread.BGT;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        // Without a project there is no ActiveTaskManager to ask, so the action does nothing.
        if (project == null) return;
        try {
            ActiveTaskManager activeTaskManager = project.getService(ActiveTaskManager.class);
            SubatoTaskContext taskContext = activeTaskManager.getCurrentTaskContext();
            ResetController resetController = new ResetController(taskContext);
            resetController.requestReset();
        } catch (Exception ex) {
            ErrorAdvice.handleError(ex);
        }
    }

    @Override
    public void update(@NotNull AnActionEvent event) {
        AuthService authService = AuthService.getInstance();
        boolean isAuthenticated = authService.getAuthContext().isAuthenticated();
        boolean hasActiveTask = false;
        if (event.getProject() != null) {
            ActiveTaskManager activeTaskManager = event.getProject().getService(ActiveTaskManager.class);
            hasActiveTask = activeTaskManager.getCurrentTaskContext() != null;
        }
        ConfigService configService = ConfigService.getInstance();
        // Enabled when a task is active and either login is not forced or the user is logged in.
        // For example, an active task with forceLogin true and no authentication gives disabled.
        event.getPresentation().setEnabled(hasActiveTask && (!configService.getConfig().forceLogin() || isAuthenticated));
    }
}
