/*
 * Menu action that opens the pseudonym info dialog through PseudonymInfoController; unlike
 * KeycheckAction it also requires cached consent before it is enabled.
 */
package de.zenbeto.sls.subato.intellij.core.fides.pseudonym;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;

import org.jetbrains.annotations.NotNull;

public class ShowPseudonymsAction extends AnAction implements DumbAware {
    /**
     * BGT runs update on a background thread, so the service lookups there do not block the UI.
     */
    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.BGT;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // Errors while loading pseudonyms or showing the dialog are routed to ErrorAdvice rather
        // than thrown.
        try {
            PseudonymInfoController pseudonymInfoController = new PseudonymInfoController();
            pseudonymInfoController.showPseudonymInfo();
        } catch (Exception ex) {
            ErrorAdvice.handleError(ex);
        }
    }

    @Override
    public void update(@NotNull AnActionEvent event) {
        ConsentCache consentCache = ConsentCache.getInstance();
        AuthService authService = AuthService.getInstance();
        boolean isAuthenticated = authService.getContext().isAuthenticated();
        SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
        SubatoProject subatoProject = subatoProjectService.getSubatoProject(event.getProject());

        // Enabled only when the project maps to a compatible Subato project, the user is
        // authenticated and consent is cached; any one missing greys it out.
        event.getPresentation().setEnabled(subatoProject != null && subatoProject.isCompatible() && isAuthenticated && consentCache.hasConsent());
    }
}
