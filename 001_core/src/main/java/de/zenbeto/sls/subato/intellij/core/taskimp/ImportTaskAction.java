/*
 * Toolbar or menu action that opens the task import tool window, enabled only while login is
 * either not required by the configuration or already done.
 */
package de.zenbeto.sls.subato.intellij.core.taskimp;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.wm.ToolWindowManager;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.common.config.ConfigService;
import de.zenbeto.sls.subato.intellij.core.toolwin.ToolWindowConstants;

import org.jetbrains.annotations.NotNull;

public class ImportTaskAction extends AnAction implements DumbAware {
    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        // BGT makes the platform call update on a background thread, so update must not touch
        // Swing components directly.
        return ActionUpdateThread.BGT;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // The tool window is looked up by id on each click.
        ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(e.getProject());
        toolWindowManager.getToolWindow(ToolWindowConstants.TASK_IMPORT_TOOL_WINDOW_ID).show(null);
    }

    @Override
    public void update(@NotNull AnActionEvent event) {
        AuthService authService = AuthService.getInstance();
        boolean isAuthenticated = authService.getAuthContext().isAuthenticated();
        ConfigService configService = ConfigService.getInstance();
        // Disabled only when login is forced and the user is not authenticated; with forceLogin
        // false the action stays enabled even when logged out.
        event.getPresentation().setEnabled(
                !configService.getConfig().forceLogin() || isAuthenticated
        );
    }
}
