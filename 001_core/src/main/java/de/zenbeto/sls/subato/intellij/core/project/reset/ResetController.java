/*
 * Resets one task. After the user confirms in a dialog, it downloads the task bundle in a
 * background task. Then, on the UI thread, the language-specific module configurer rebuilds the
 * module from that bundle, a reset event is logged if consent was given, and a notification
 * reports the reset as finished. Each controller is built around one task context and used through
 * requestReset.
 */
package de.zenbeto.sls.subato.intellij.core.project.reset;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.ui.Messages;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthContext;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.guard.AuthGuard;
import de.zenbeto.sls.subato.intellij.core.api.service.BundleService;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.fides.event.EventStorage;
import de.zenbeto.sls.subato.intellij.core.fides.event.SessionManager;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.EventFactory;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileResetEvent;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskNotificationService;
import de.zenbeto.sls.subato.intellij.core.project.configurer.ModuleConfigurer;
import de.zenbeto.sls.subato.intellij.core.project.configurer.ModuleConfigurerRegistry;
import de.zenbeto.sls.subato.intellij.core.project.facet.SubatoTaskFacetState;

import org.jetbrains.annotations.NotNull;

public class ResetController {

    /**
     * Its state supplies the task name for the dialog and progress title, the language id for
     * choosing the configurer, and the ids for the download and the event.
     */
    private SubatoTaskContext taskContext;
    public ResetController(SubatoTaskContext taskContext) {
        this.taskContext = taskContext;
    }

    private boolean confirmReset() {
        // The dialog returns the index of the pressed button, and index 0, Abbrechen, is the
        // default. Only Zurücksetzen at index 1 confirms; any other result cancels.
        int answer = Messages.showDialog(
                "Bist du sicher, dass du die Aufgabe %s zurücksetzen möchtest?\n\nDabei werden alle Dateien zur Aufgabe unwiderruflich gelöscht. Die Aufgabe wird dann erneut konfiguriert.".formatted(taskContext.getState().getTaskName()),
                "Aufgabe %s zurücksetzen".formatted(taskContext.getState().getTaskName()),
                new String[] { "Abbrechen", "Zurücksetzen" },
                0,
                Messages.getWarningIcon());
        return answer == 1;
    }

    public void requestReset() {
        if (confirmReset()) {
            performReset();
        }
    }

    private void performReset() {
        ModuleConfigurerRegistry configurerRegistry = ModuleConfigurerRegistry.getInstance();
        // The configurer is chosen on the calling thread from the task's language id, before the
        // background task starts.
        ModuleConfigurer configurer = configurerRegistry.findBy(taskContext.getState().getLanguageId());
        // The false argument makes the background task non-cancellable.
        ProgressManager.getInstance().run(new Task.Backgroundable(
                taskContext.getModule().getProject(),
                "Aufgabe %s wird zurückgesetzt".formatted(taskContext.getState().getTaskName()),
                false
        ) {
            @Override
            public void run(@NotNull ProgressIndicator progressIndicator) {
                try {
                    // The download runs on the background thread. invokeLater then runs configure,
                    // logging and notification on the UI thread, only after the bundle arrived.
                    byte[] bundle = getBundle(taskContext.getState());
                    ApplicationManager.getApplication().invokeLater(() -> {
                        configurer.configure(taskContext, bundle);
                        logFileReset(taskContext);
                        SubatoTaskNotificationService notificationService = SubatoTaskNotificationService.getInstance();
                        notificationService.notifyResetFinished(taskContext);
                    });
                } catch (Exception e) {
                    // This catch covers the download and the authentication refresh. Failures
                    // inside the queued UI work happen later and are not caught here.
                    ApplicationManager.getApplication().invokeLater(() -> ErrorAdvice.handleError(e));
                }
            }
        });
    }

    private byte[] getBundle(SubatoTaskFacetState state) {
        BundleService bundleService = BundleService.getInstance();
        AuthGuard authGuard = AuthGuard.getInstance();
        // Authentication is refreshed if needed before each download, and the resulting context
        // goes with the request for the stored exercise and task ids.
        AuthContext ctx = authGuard.refreshAuthenticationIfRequired();
        return bundleService.getBundle(state.getExerciseId(), state.getTaskId(), ctx);
    }

    private void logFileReset(SubatoTaskContext taskContext) {
        ConsentCache consentCache = ConsentCache.getInstance();
        // Without consent nothing is recorded. With consent, the event carries the project
        // session's id and the task's ids, and it is stored under the consenting login name.
        if (consentCache.hasConsent()) {
            SessionManager sessionManager = taskContext.getModule().getProject().getService(SessionManager.class);
            EventFactory eventFactory = EventFactory.getInstance();
            FileResetEvent fileResetEvent = eventFactory.create(FileResetEvent.class, sessionManager.getId());
            fileResetEvent.setExerciseId(taskContext.getState().getExerciseId());
            fileResetEvent.setTaskId(taskContext.getState().getTaskId());
            EventStorage eventStorage = EventStorage.getInstance();
            eventStorage.appendEvent(fileResetEvent, consentCache.getLoginName());
        }
    }
}
