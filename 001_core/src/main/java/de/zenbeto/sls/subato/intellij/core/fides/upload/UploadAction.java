/*
 * IDE action for a manual upload. It starts a background task that cannot be cancelled, calls
 * UploadService.uploadData and, on success, posts a notification with the number of uploaded
 * events. Errors are caught inside the task and handed to ErrorAdvice on the UI thread. update
 * enables the action only for an authenticated user with a compatible SubatoProject.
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
    // The false argument makes the task non-cancellable; the title is shown in the progress UI
    // while the upload runs.
    ProgressManager.getInstance().run(new Task.Backgroundable(e.getProject(), "Daten werden \u00fcbertragen", false) {
      @Override
      public void run(ProgressIndicator progressIndicator) {

        try {
          UploadService uploadService = UploadService.getInstance();
          // The progress callback is empty, so this manual upload shows no fraction, unlike
          // UploadJob, which feeds it to the indicator.
          var result = uploadService.uploadData(progress -> {
          });
          UploadNotificationService notificationService = UploadNotificationService.getInstance();
          notificationService.notifyUploadCompleted(result);
        } catch (Exception ex) {
          // invokeLater moves error handling from the background task thread onto the UI thread.
          ApplicationManager.getApplication().invokeLater(() -> ErrorAdvice.handleError(ex));
        }
      }
    });
  }

  @Override
  public void update(@NotNull AnActionEvent event) {
    AuthService authService = AuthService.getInstance();
    var isAuthenticated = authService.getAuthContext().isAuthenticated();
    SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
    SubatoProject subatoProject = subatoProjectService.getSubatoProject(event.getProject());
    event.getPresentation().setEnabled(subatoProject != null && subatoProject.isCompatible() && isAuthenticated);
  }
}
