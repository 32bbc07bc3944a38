/*
 * Application service that shows information notifications in the Subato notification group after
 * tasks were set up or reset. Messages are built in German from the task names in each context's
 * state and handed to NotificationUtil.show for display.
 */
package de.zenbeto.sls.subato.intellij.core.project;

import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import de.zenbeto.sls.subato.intellij.core.common.util.NotificationUtil;

import java.util.List;

@Service
public final class SubatoTaskNotificationService {

    public static SubatoTaskNotificationService getInstance() {
        return ApplicationManager.getApplication().getService(SubatoTaskNotificationService.class);
    }

    /**
     * Exactly one context names its task; any other size states the count instead. Example: three
     * contexts give "3 Aufgaben wurden erfolgreich eingerichtet", and an empty list gives the same
     * form with 0.
     */
    public void notifyConfigurationFinished(List<SubatoTaskContext> taskContexts) {
        NotificationUtil.show(NotificationGroupManager.getInstance().getNotificationGroup(NotificationUtil.SUBATO_NOTIFICATIONS_GROUP_ID)
                .createNotification(
                        taskContexts.size() == 1
                                ? "Aufgabe %s wurde erfolgreich eingerichtet".formatted(taskContexts.get(0).getState().getTaskName())
                                : "%s Aufgaben wurden erfolgreich eingerichtet".formatted(taskContexts.size()),
                        NotificationType.INFORMATION
                ));
    }

    /**
     * Uses the task name from the given context's facet state.
     */
    public void notifyResetFinished(SubatoTaskContext taskContext) {
        NotificationUtil.show(NotificationGroupManager.getInstance().getNotificationGroup(NotificationUtil.SUBATO_NOTIFICATIONS_GROUP_ID)
                .createNotification(
                        "Aufgabe %s wurde erfolgreich zurückgesetzt".formatted(taskContext.getState().getTaskName()),
                        NotificationType.INFORMATION
                ));
    }

}
