/*
 * Resets one task context in three steps. After the user confirms, the task's bundle is downloaded
 * in a non-cancellable background task. On the event dispatch thread, the configurer for the
 * task's language then receives the bundle. Finally a FileResetEvent is recorded if consent
 * exists, and a completion notice is shown. requestReset is the only public entry point, and
 * cancelling the dialog skips everything. Errors from the download are reported through
 * ErrorAdvice on the event dispatch thread.
 */
package de.zenbeto.sls.subato.intellij.core.project.reset;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.ui.Messages;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.guard.AuthGuard;
import de.zenbeto.sls.subato.intellij.core.api.service.BundleService;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.fides.event.SessionManager;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.EventFactory;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileResetEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.persistence.EventStore;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskNotificationService;
import de.zenbeto.sls.subato.intellij.core.project.configurer.ModuleConfigurer;
import de.zenbeto.sls.subato.intellij.core.project.configurer.ModuleConfigurerRegistry;
import de.zenbeto.sls.subato.intellij.core.project.task.SubatoTaskContext;
import de.zenbeto.sls.subato.intellij.core.project.task.state.SubatoTaskState;

import org.jetbrains.annotations.NotNull;

public class ResetController
{
    /**
     * The single context that supplies the task name, ids, language and module to every step of
     * the reset.
     */
    private SubatoTaskContext taskContext;

    public ResetController(SubatoTaskContext taskContext)
    {
        this.taskContext = taskContext;
    }

    private boolean confirmReset()
    {
        // The buttons are ordered cancel (index 0) then reset (index 1), and the default index 0
        // makes cancel the preselected choice.
        int answer = Messages.showDialog("Bist du sicher, dass du die Aufgabe %s zurücksetzen möchtest?\n\nDabei werden alle Dateien zur Aufgabe unwiderruflich gelöscht. Die Aufgabe wird dann erneut konfiguriert.".formatted(taskContext.getState().getTaskInstance().task().name()),
                "Aufgabe %s zurücksetzen".formatted(taskContext.getState().getTaskInstance().task().name()),
                new String[]{"Abbrechen", "Zurücksetzen"}, 0, Messages.getWarningIcon());
        // Only index 1 confirms; any other return value, such as closing the dialog, counts as a
        // refusal.
        return answer == 1;
    }

    public void requestReset()
    {
        if(confirmReset())
            performReset();
    }

    private void performReset()
    {
        ModuleConfigurerRegistry configurerRegistry = ModuleConfigurerRegistry.getInstance();
        // The configurer is chosen by the task's languageId on the calling thread, before the
        // background task starts.
        ModuleConfigurer configurer = configurerRegistry.findBy(taskContext.getState().getTaskInstance().task().languageId());

        // The final false makes the background task non-cancellable, so the download cannot be
        // aborted from the progress UI.
        ProgressManager.getInstance().run(new Task.Backgroundable(taskContext.getModule().getProject(), "Aufgabe %s wird zurückgesetzt".formatted(taskContext.getState().getTaskInstance().task().name()), false) {
            @Override
            public void run(@NotNull ProgressIndicator progressIndicator) {
                try
                {
                    // The bundle download, including any authentication refresh, runs here off the
                    // event dispatch thread.
                    byte[] bundle = getBundle(taskContext.getState());

                    // Configuring, logging and notifying are posted to the event dispatch thread.
                    // Because they run later, exceptions thrown inside this block are outside the
                    // surrounding try.
                    ApplicationManager.getApplication().invokeLater(() ->
                    {
                        configurer.configure(taskContext, bundle);
                        // The reset event is recorded only after configure has returned, so it
                        // follows the rewritten files.
                        logFileReset(taskContext);
                        SubatoTaskNotificationService.getInstance().notifyResetFinished(taskContext);
                    });
                }
                catch(Exception e)
                {
                    // Errors are forwarded to the event dispatch thread so ErrorAdvice runs there
                    // and not in the background task.
                    ApplicationManager.getApplication().invokeLater(() -> ErrorAdvice.handleError(e));
                }
            }
        });
    }

    /**
     * Get the bundle to the specified task instance.
     *
     * @param state an active task state.
     * @return the bundle.
     */
    private byte[] getBundle(SubatoTaskState state)
    {
        var bundleService = BundleService.getInstance();
        var authGuard = AuthGuard.getInstance();

        // Authentication is refreshed if needed before the download, and the resulting context is
        // what the bundle request uses.
        var ctx = authGuard.refreshAuthenticationIfRequired();

        return bundleService.getBundle(
                state.getTaskInstance().exercise().id(),
                state.getTaskInstance().task().id(),
                ctx
        );
    }

    /**
     * Append a FileResetEvent in the FIDES event store.
     *
     * @param taskContext the task context.
     */
    private void logFileReset(SubatoTaskContext taskContext)
    {
        ConsentCache consentCache = ConsentCache.getInstance();
        // Without consent, nothing is recorded and the reset proceeds unaffected.
        if(consentCache.hasConsent())
        {
            SessionManager sessionManager = taskContext.getModule().getProject().getService(SessionManager.class);
            EventFactory eventFactory = EventFactory.getInstance();
            // The event is tied to the session id held by this project's SessionManager.
            var fileResetEvent = eventFactory.create(FileResetEvent.class, sessionManager.getId());
            fileResetEvent.setExerciseId(taskContext.getState().getTaskInstance().exercise().id());
            fileResetEvent.setTaskId(taskContext.getState().getTaskInstance().task().id());

            EventStore eventStore = EventStore.getInstance();
            // The event is stored under the login name taken from the consent context.
            eventStore.appendEvent(fileResetEvent, consentCache.getContext().loginName());
        }
    }
}
