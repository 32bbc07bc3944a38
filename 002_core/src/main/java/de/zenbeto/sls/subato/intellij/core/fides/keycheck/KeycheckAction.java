/*
 * Menu action that opens the key check through a new KeycheckController, enabled only for an
 * authenticated user in a compatible Subato project.
 */
package de.zenbeto.sls.subato.intellij.core.fides.keycheck;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;

import org.jetbrains.annotations.NotNull;

public class KeycheckAction extends AnAction implements DumbAware {
    /**
     * BGT lets update run off the UI thread, where its service lookups happen.
     */
    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.BGT;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // Any exception from building or showing the key check goes to ErrorAdvice instead of
        // propagating to the action system.
        try {
            KeycheckController controller = new KeycheckController();
            controller.showKeycheck();
        } catch (Exception ex) {
            ErrorAdvice.handleError(ex);
        }
    }

    @Override
    public void update(@NotNull AnActionEvent event) {
        AuthService authService = AuthService.getInstance();
        boolean isAuthenticated = authService.getContext().isAuthenticated();
        SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
        SubatoProject subatoProject = subatoProjectService.getSubatoProject(event.getProject());

        // A project without a Subato project, an incompatible project or a missing login each
        // disable the action.
        event.getPresentation().setEnabled(subatoProject != null && subatoProject.isCompatible() && isAuthenticated);
    }
}
