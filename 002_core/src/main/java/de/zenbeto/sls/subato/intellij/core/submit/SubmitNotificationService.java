/*
 * Application service that tells the user a solution was submitted, through the sticky
 * notification group. The notification is informational when evaluation succeeded and a warning
 * when solution.evalFailed() is true. Both variants carry an action that opens the submitted
 * solution in the browser.
 */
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
import de.zenbeto.sls.subato.intellij.core.project.task.SubatoTaskContext;

@Service
final class SubmitNotificationService {

  public static SubmitNotificationService getInstance() {
    return ApplicationManager.getApplication().getService(SubmitNotificationService.class);
  }

  public void notifySolutionSubmitted(SubatoTaskContext taskContext, Solution solution) {
    if (!solution.evalFailed()) {
      NotificationUtil.show(
        NotificationGroupManager.getInstance()
          .getNotificationGroup(NotificationUtil.SUBATO_STICKY_NOTIFICATIONS_GROUP_ID)
          .createNotification(
            "Lösung abgegeben",
            "Die Lösung zu Aufgabe %s wurde erfolgreich abgegeben.".formatted(taskContext.getState().getTaskInstance().task().name()),
            NotificationType.INFORMATION
          )
          .addAction(openSolutionAction(solution))
      );
    } else {
      // A failed evaluation still counts as a successful submission and is only downgraded to
      // WARNING; this variant also passes the module's project to NotificationUtil.show.
      NotificationUtil.show(
        NotificationGroupManager.getInstance()
          .getNotificationGroup(NotificationUtil.SUBATO_STICKY_NOTIFICATIONS_GROUP_ID)
          .createNotification(
            "Lösung abgegeben",
            "Die Lösung zu Aufgabe %s wurde erfolgreich abgegeben, allerdings ist die Lösungsauswertung fehlgeschlagen."
              .formatted(taskContext.getState().getTaskInstance().task().name()),
            NotificationType.WARNING
          )
          .addAction(openSolutionAction(solution)),
        taskContext.getModule().getProject()
      );
    }
  }

  private NotificationAction openSolutionAction(Solution solution) {
    // The URL is built only when the user clicks the action, from the solution through the
    // frontend URL factory, and it is opened with BrowserLauncher.
    return NotificationAction.createSimple(
      "Im Browser anzeigen",
      () -> {
        SubatoFrontendUrlFactory urlFactory = SubatoFrontendUrlFactory.getInstance();
        BrowserLauncher.getInstance().open(urlFactory.getUrl(solution));
      }
    );
  }

}
