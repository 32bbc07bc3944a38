/*
 * Action that starts the import wizard through ImportTaskController and passes any failure to
 * ErrorAdvice instead of letting it reach the platform. Its enable rule matches ImportTaskAction.
 */
package de.zenbeto.sls.subato.intellij.core.taskimp;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.common.config.ConfigService;

import org.jetbrains.annotations.NotNull;

public class ImportTaskByURLAction extends AnAction implements DumbAware {
    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.BGT;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        try {
            // A new controller is built per click, so no wizard state carries over between
            // imports.
            ImportTaskController importTaskController = new ImportTaskController(e.getProject());
            importTaskController.requestImport();
        } catch (Exception ex) {
            // Catches everything from building or running the wizard and the import call, so one
            // failed import leaves the action usable.
            ErrorAdvice.handleError(ex);
        }
    }

    @Override
    public void update(@NotNull AnActionEvent event) {
        AuthService authService = AuthService.getInstance();
        boolean isAuthenticated = authService.getAuthContext().isAuthenticated();
        ConfigService configService = ConfigService.getInstance();
        // Enabled unless login is forced in the configuration and the auth context reports no
        // authentication.
        event.getPresentation().setEnabled(
                !configService.getConfig().forceLogin() || isAuthenticated
        );
    }
}
