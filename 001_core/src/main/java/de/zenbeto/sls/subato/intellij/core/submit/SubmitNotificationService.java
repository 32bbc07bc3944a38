package de.zenbeto.sls.subato.intellij.core.submit;

import com.intellij.ide.browsers.BrowserLauncher;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import de.zenbeto.sls.subato.intellij.core.api.dto.Solution;
import de.zenbeto.sls.subato.intellij.core.common.SubatoFrontendUrlFactory;
import de.zenbeto.sls.subato.intellij.core.common.util.NotificationUtil;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;

/**
 * Service that uses the {@link NotificationGroupManager} to send a desktop notification to the current user.
 */
@Service
final class SubmitNotificationService {

  public static SubmitNotificationService getInstance() {
    return ApplicationManager.getApplication().getService(SubmitNotificationService.class);
  }

  /**
   * Publishes a new desktop notification to the current user.
   * The {@link Solution} itself can be directly opened from the notification in the browser.<br>
   * <br>
   * If the solution evaluation failed, a warning notification is pushed instead.
   *
   * @param taskContext the context of the submitted task
   * @param solution    the created solution
   */
  public void notifySolutionSubmitted(SubatoTaskContext taskContext, Solution solution) {
    // Both branches report the upload as successful; evalFailed only switches to warning type and
    // adds a note about the failed evaluation.
    if (!solution.evalFailed()) {
      NotificationUtil.show(
          NotificationGroupManager.getInstance()
              .getNotificationGroup(NotificationUtil.SUBATO_STICKY_NOTIFICATIONS_GROUP_ID)
              .createNotification(
                  "Lösung abgegeben",
                  "Die Lösung zu Aufgabe %s wurde erfolgreich abgegeben.".formatted(taskContext.getState().getTaskName()),
                  NotificationType.INFORMATION
              )
              .addAction(openSolutionAction(solution))
      );
    } else {
      // Unlike the information notification, the warning is shown with the task's project.
      NotificationUtil.show(
          NotificationGroupManager.getInstance()
              .getNotificationGroup(NotificationUtil.SUBATO_STICKY_NOTIFICATIONS_GROUP_ID)
              .createNotification(
                  "Lösung abgegeben",
                  "Die Lösung zu Aufgabe %s wurde erfolgreich abgegeben, allerdings ist die Lösungsauswertung fehlgeschlagen.".formatted(taskContext.getState().getTaskName()),
                  NotificationType.WARNING
              )
              .addAction(openSolutionAction(solution)),
          taskContext.getModule().getProject()
      );
    }
  }

  // notification action to open the solutions url in the browser
  private NotificationAction openSolutionAction(Solution solution) {
    // The solution URL is resolved when the action is clicked, not when the notification is
    // created.
    return NotificationAction.createSimple("Im Browser anzeigen", () -> {
      SubatoFrontendUrlFactory urlFactory = SubatoFrontendUrlFactory.getInstance();
      var browserLauncher = BrowserLauncher.getInstance();
      browserLauncher.open(urlFactory.getUrl(solution));
    });
  }

}
