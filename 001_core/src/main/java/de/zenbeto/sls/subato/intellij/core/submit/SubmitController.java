package de.zenbeto.sls.subato.intellij.core.submit;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.util.messages.MessageBus;

import de.zenbeto.sls.subato.intellij.core.api.dto.Solution;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthContext;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.guard.AuthGuard;
import de.zenbeto.sls.subato.intellij.core.api.service.SolutionFile;
import de.zenbeto.sls.subato.intellij.core.api.service.SubmissionService;
import de.zenbeto.sls.subato.intellij.core.api.service.SubmitListener;
import de.zenbeto.sls.subato.intellij.core.api.service.SubmitOptions;
import de.zenbeto.sls.subato.intellij.core.api.service.SubmitSolutionRequest;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;
import de.zenbeto.sls.subato.intellij.core.toolwin.ToolWindowConstants;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * Controller for organizing the {@link Solution} submission.
 * The controller first checks for an authenticated user and for additional submission options that were defined for the submitted task instance.
 * It then asks the user for a submit comment and uploads a generated {@link SolutionFile} via the {@link SubmissionService}.
 * </p>
 * <p>
 * After the upload finished, the {@link SubmitNotificationService} is used to show a submit notification.
 * </p>
 */
public class SubmitController {

  // dialog instance for the submit request
  private SubmitDialog dialog;
  // context of the submitted task
  private SubatoTaskContext taskContext;

  /**
   * Creates a new controller for the given {@link SubatoTaskContext}.
   * @param taskContext the context of the submitted task
   */
  public SubmitController(SubatoTaskContext taskContext) {
    this.taskContext = taskContext;
  }

  /**
   * Triggers the submit process. If there is no authenticated user, the user gets asked if an anonymous
   * submission should be done; if approved, a new {@link SubmitDialog} is shown to the user.<br>
   * <br>
   * If a user is authenticated, the additional submission options are loaded in the background and a new {@link SubmitDialog} is shown to the user.
   */
  public void requestSubmit() {
    AuthService authService = AuthService.getInstance();

    // Unauthenticated users skip the backend options request, so the late-submission option stays
    // hidden (default false).
    if (!authService.getAuthContext().isAuthenticated()) {
      if (confirmAnonymousSubmission()) {
        showSubmitDialog(new SubmitDialogOptions());
      }
    } else {
      // load options in background
      ProgressManager.getInstance()
          .run(new Task.Backgroundable(taskContext.getModule().getProject(), "Abgabe vorbereiten", false) {
            @Override
            public void run(@NotNull ProgressIndicator progressIndicator) {
              try {
                SubmitDialogOptions options = getOptionsFromBackend();
                // The background thread only fetches the options; the dialog is Swing UI and is
                // shown on the EDT via invokeLater.
                ApplicationManager.getApplication().invokeLater(() -> showSubmitDialog(options));
              } catch (Exception e) {
                // Errors are passed to the EDT as well, just like the dialog.
                ApplicationManager.getApplication().invokeLater(() -> ErrorAdvice.handleError(e));
              }
            }
          });
    }
  }

  // shows a dialog that asks for permission to submit the solution anonymously. returns true if the user approves.
  private boolean confirmAnonymousSubmission() {
    int answer = Messages.showDialog(
        """
            Du bist nicht eingeloggt. Damit deine Lösung unter deinem Namen abgespeichert werden kann, solltest du dich einloggen.

             Alternativ kannst du die Lösung auch anonym abgeben. Beachte, dass die Lösung dann nach einigen Minuten automatisch vom Server gelöscht wird und von uns nicht wiederhergestellt werden kann.""",
        "Nicht eingeloggt", new String[]{"Abbrechen", "Anonym abgeben"}, 0, Messages.getWarningIcon());

    // Index 1 is "Anonym abgeben". Any other answer, including cancelling or closing the dialog,
    // counts as refusal.
    return answer == 1;
  }

  private void showSubmitDialog(SubmitDialogOptions options) {
    // Kept in a field because submitRequest reads the comment and checkbox after the dialog
    // closes.
    dialog = new SubmitDialog(taskContext, options);
    if (dialog.showAndGet()) {
      // if the accept button gets clicked, continue with the submission
      submitRequest();
    }
  }

  /**
   * Tries to load additional options for the given task from the {@link SubmissionService}.
   *
   * @return the submission options, returned by the submission service
   */
  private SubmitDialogOptions getOptionsFromBackend() {
    AuthGuard authGuard = AuthGuard.getInstance();
    AuthContext ctx = authGuard.refreshAuthenticationIfRequired();

    SubmissionService submissionService = SubmissionService.getInstance();
    boolean attemptsExceeded =
        submissionService.attemptsExceeded(taskContext.getState().getExerciseId(), taskContext.getState().getTaskId(), ctx);

    // Late submission is offered only once the attempts for this exercise and task are exceeded.
    return new SubmitDialogOptions().setShowLateSubmission(attemptsExceeded);
  }

  /**
   * Generates a {@link SolutionFile} for the {@link #taskContext} and sends a {@link SubmitSolutionRequest} to the {@link SubmissionService}.<br>
   * After the solution was submitted successfully, the {@link SubmitListener}s for the {@link MessageBus} are notified and the {@link SubmitNotificationService} is used to publish a desktop
   * notification to the current user.
   */
  private void submitRequest() {
    // Dialog values are read here on the EDT, before the background task starts.
    String comment = dialog.getComment();
    boolean lateSubmit = dialog.isLateSubmit();

    FileDocumentManager fileDocumentManager = FileDocumentManager.getInstance();
    // Unsaved editor changes are written to disk first, because the solution file is built from
    // files on disk. Without this, recent edits would be missing from the upload.
    fileDocumentManager.saveAllDocuments();

    // show submission progress
    ProgressManager.getInstance()
        .run(new Task.Backgroundable(taskContext.getModule().getProject(), "Lösung wird hochgeladen", false) {
          @Override
          public void run(@NotNull ProgressIndicator progressIndicator) {
            SubmitOptions options = new SubmitOptions();
            options.setComment(comment);
            options.setLateSubmission(lateSubmit);

            try {
              SolutionFileFactory solutionFileFactory = SolutionFileFactory.getInstance();
              SolutionFile file = solutionFileFactory.createFile(taskContext);

              SubmitSolutionRequest request = new SubmitSolutionRequest()
                  .setExerciseId(taskContext.getState().getExerciseId())
                  .setTaskId(taskContext.getState().getTaskId())
                  .setFile(file)
                  .setOptions(options);

              AuthGuard authGuard = AuthGuard.getInstance();
              // Authentication is obtained after the file is built and right before the upload.
              AuthContext ctx = authGuard.refreshAuthenticationIfRequired();

              SubmissionService submissionService = SubmissionService.getInstance();
              Solution solution = submissionService.submit(request, ctx);

              // open the solutions tool window
              ApplicationManager.getApplication().invokeLater(() -> {
                ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(taskContext.getModule().getProject());
                // The tool window is looked up by its id "Lösungen"; getToolWindow returns null if
                // no window with that id is registered.
                toolWindowManager.getToolWindow(ToolWindowConstants.SOLUTION_TOOL_WINDOW_ID).show(null);
              });

              // send message to all listeners of the message bus
              MessageBus messageBus = taskContext.getModule().getProject().getMessageBus();
              // syncPublisher delivers to listeners synchronously on this background thread,
              // before the desktop notification is sent.
              var publisher = messageBus.syncPublisher(SubmitListener.SUBMISSION_TOPIC);
              publisher.afterSubmit(solution, taskContext);

              // send desktop notification
              SubmitNotificationService submitNotificationService = SubmitNotificationService.getInstance();
              submitNotificationService.notifySolutionSubmitted(taskContext, solution);

            } catch (TemplateFileNotFoundException e) {
              ApplicationManager.getApplication()
                  .invokeLater(() -> Messages.showErrorDialog(
                          "Die Datei %s existiert nicht. Du musst deine Lösung in diese Datei schreiben, sonst kann sie nicht hochgeladen werden."
                              .formatted(e.getExpectedFilePath()),
                          "Lösungsdatei nicht gefunden"
                      )
                  );
            } catch (SolutionTooLargeException e) {
              ApplicationManager.getApplication()
                  .invokeLater(() -> Messages.showErrorDialog("Die Lösung kann nicht hochgeladen werden, da sie zu groß ist.", "Lösung zu groß"));
            } catch (Exception e) {
              ApplicationManager.getApplication().invokeLater(() -> ErrorAdvice.handleError(e));
            }
          }
        });
  }

}
