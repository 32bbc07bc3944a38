/*
 * Menu action for a manual upload: it runs UploadService.uploadData in a non-cancellable
 * background task, then reports the result through UploadNotificationService. Enablement follows
 * the same checks as the pseudonym action: compatible project, authenticated user, consent.
 */
package de.zenbeto.sls.subato.intellij.core.fides.upload;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.DumbAware;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;

import org.jetbrains.annotations.NotNull;

public class UploadAction extends AnAction implements DumbAware {
    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.BGT;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        ProgressManager progressManager = ProgressManager.getInstance();
        // The false argument makes the task non-cancellable, so the user cannot abort an upload
        // midway.
        progressManager.run(new Task.Backgroundable(e.getProject(), "Daten werden übertragen", false) {
            @Override
            public void run(@NotNull ProgressIndicator progressIndicator) {
                try {
                    UploadService uploadService = UploadService.getInstance();
                    // Progress reports are discarded here; the indicator is not updated, unlike in
                    // the scheduled upload job.
                    UploadResult result = uploadService.uploadData(p -> {});

                    UploadNotificationService notificationService = UploadNotificationService.getInstance();
                    notificationService.notifyUploadCompleted(result);
                } catch (Exception ex) {
                    // The task runs off the UI thread, so invokeLater hands the error to the event
                    // dispatch thread before ErrorAdvice handles it.
                    ApplicationManager.getApplication().invokeLater(() -> ErrorAdvice.handleError(ex));
                }
            }
        });
    }

    @Override
    public void update(@NotNull AnActionEvent event) {
        ConsentCache consentCache = ConsentCache.getInstance();
        AuthService authService = AuthService.getInstance();
        boolean isAuthenticated = authService.getContext().isAuthenticated();
        SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
        SubatoProject subatoProject = subatoProjectService.getSubatoProject(event.getProject());

        // Disabled unless a compatible Subato project, an authenticated context and consent are
        // all present.
        event.getPresentation().setEnabled(subatoProject != null && subatoProject.isCompatible() && isAuthenticated && consentCache.hasConsent());
    }
}
