/*
 * Defines an action that opens the user's profile page in the Subato frontend in a browser. The
 * update method enables the action only when the user is authenticated and the current project is
 * a compatible Subato project. Failures while opening the page go to ErrorAdvice.
 */
package de.zenbeto.sls.subato.intellij.core.fides;

import com.intellij.ide.browsers.BrowserLauncher;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.common.SubatoFrontendUrlFactory;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;

import org.jetbrains.annotations.NotNull;

public class ManageConsentAction extends AnAction implements DumbAware {

    @NotNull
    @Override
    public ActionUpdateThread getActionUpdateThread() {
        // Update runs on a background thread, so the auth and project lookups in update do not
        // block the UI thread.
        return ActionUpdateThread.BGT;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        try {
            // get profile URL
            var urlFactory = SubatoFrontendUrlFactory.getInstance();
            // open browser
            BrowserLauncher.getInstance().open(urlFactory.getProfileUrl());
        } catch (Exception ex) {
            ErrorAdvice.handleError(ex);
        }
    }

    @Override
    public void update(@NotNull AnActionEvent event) {
        // check authentication
        var authService = AuthService.getInstance();
        // Authentication is checked on every update, so the action turns on or off as soon as the
        // login state changes.
        var isAuthenticated = authService.getAuthContext().isAuthenticated();

        // get subato project
        var subatoProjectService = SubatoProjectService.getInstance();
        var subatoProject = subatoProjectService.getSubatoProject(event.getProject());

        // only enable action if authenticated and in a compatible Subato project
        event.getPresentation().setEnabled(subatoProject != null && subatoProject.isCompatible() && isAuthenticated);
    }
}
