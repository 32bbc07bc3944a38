/*
 * Tool-window panel that shows the active task's description in an embedded browser. The content
 * is fetched in the background, and loading, error and idle states are shown through the panel's
 * empty text. Active-task changes swap the context and trigger a new load. UI settings changes
 * re-render the last fetched content with fresh theme colors without fetching again, which is why
 * the raw content is kept in a field. The message bus connection opened in the constructor is
 * closed only by dispose.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin.task;

import com.intellij.ide.ui.UISettings;
import com.intellij.ide.ui.UISettingsListener;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.SimpleToolWindowPanel;
import com.intellij.ui.ColorUtil;
import com.intellij.ui.jcef.JBCefApp;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.UIUtil;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthContext;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.guard.AuthGuard;
import de.zenbeto.sls.subato.intellij.core.api.service.TaskInstanceService;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.common.ui.ComponentState;
import de.zenbeto.sls.subato.intellij.core.common.ui.ErrorState;
import de.zenbeto.sls.subato.intellij.core.common.ui.LoadingState;
import de.zenbeto.sls.subato.intellij.core.common.ui.ReadyState;
import de.zenbeto.sls.subato.intellij.core.editor.ActiveTaskListener;
import de.zenbeto.sls.subato.intellij.core.editor.ActiveTaskManager;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;
import de.zenbeto.sls.subato.intellij.core.project.facet.SubatoTaskFacetState;

import org.jetbrains.annotations.NotNull;

public class SubatoTaskPanel extends SimpleToolWindowPanel implements Disposable {

    @NotNull private final Project project;
    private TaskContentBrowser browser;
    private SubatoTaskContext currentTaskContext;
    private MessageBusConnection messageBusConnection;
    /**
     * Starts as ready so that the first load triggered from the constructor is not blocked by the
     * loading guard.
     */
    private ComponentState state = new ReadyState();
    private TaskContentRenderer taskContentRenderer;
    /**
     * Raw content of the last successful fetch, empty until then; it is written on the background
     * thread and reused by the UI settings listener.
     */
    private String content = "";

    public SubatoTaskPanel(@NotNull Project project) {
        super(true, true);
        this.project = project;
        this.taskContentRenderer = new TaskContentRenderer(project);
        ActiveTaskManager activeTaskManager = project.getService(ActiveTaskManager.class);
        this.currentTaskContext = activeTaskManager.getCurrentTaskContext();
        this.browser = new TaskContentBrowser();
        this.messageBusConnection = project.getMessageBus().connect();
        this.messageBusConnection.subscribe(ActiveTaskListener.TOPIC, new MyActiveTaskListener());
        this.messageBusConnection.subscribe(UISettingsListener.TOPIC, new MyUISettingsListener());
        // The status text is set before update decides whether to hide the browser or start a
        // load.
        updateStatus();
        update();
    }

    /**
     * Colors are read from the current look and feel on each call, so a theme switch yields new
     * options: the label text color for text and the editor background darkened one step for code
     * blocks.
     */
    private TaskContentRenderer.Options createTaskContentRendererOptions() {
        return new TaskContentRenderer.Options(
                UIUtil.getLabelTextForeground(),
                ColorUtil.darker(UIUtil.getEditorPaneBackground(), 1)
        );
    }

    /**
     * Swaps the state and refreshes the empty text at once; the load callbacks call this on the UI
     * thread through invokeLater.
     */
    public void updateState(ComponentState state) {
        this.state = state;
        updateStatus();
    }

    private void updateStatus() {
        if(state instanceof LoadingState) {
            withEmptyText("Aufgabenstellung wird geladen...");
        } else if(state instanceof ErrorState) {
            ErrorState errorState = (ErrorState) state;
            withEmptyText(errorState.getMessage());
        } else {
            withEmptyText("Keine Aufgabe ausgewählt.");
            // When the embedded browser engine is unsupported, this message replaces the "no task
            // selected" text set just before.
            if (!JBCefApp.isSupported()) {
                withEmptyText("Bitte update deine IntelliJ Version, um die Aufgabenbeschreibung zu sehen.");
            }
        }
    }

    private synchronized void update() {
        // With no task the browser is only hidden; otherwise its component becomes the panel
        // content and a load starts.
        if(currentTaskContext == null) {
            browser.hide();
        } else {
            setContent(browser.getBrowserComponent());
            loadTaskDescriptionInBrowser(currentTaskContext);
        }
    }

    private void loadTaskDescriptionInBrowser(SubatoTaskContext taskContext) {
        // At most one fetch runs at a time: a request arriving while loading is dropped, not
        // queued.
        if(state instanceof LoadingState) {
            return;
        }
        updateState(new LoadingState());
        SubatoTaskFacetState subatoFacetState = taskContext.getState();
        // The ids are read now, so the fetch uses the context that was current when the load
        // began.
        Long exerciseId = subatoFacetState.getExerciseId();
        Long taskId = subatoFacetState.getTaskId();
        // The false flag makes this background task non-cancellable.
        ProgressManager.getInstance().run(new Task.Backgroundable(project, "Aufgabenstellung wird geladen", false) {
            @Override
            public void run(@NotNull ProgressIndicator progressIndicator) {
                try {
                    AuthGuard authGuard = AuthGuard.getInstance();
                    // Authentication is refreshed first if required, and the returned context is
                    // passed to the content request.
                    AuthContext ctx = authGuard.refreshAuthenticationIfRequired();
                    TaskInstanceService taskInstanceService = TaskInstanceService.getInstance();
                    content = taskInstanceService.getTaskContent(exerciseId, taskId, ctx);
                    String html = taskContentRenderer.renderContent(content, createTaskContentRendererOptions());
                    // This run method executes off the UI thread, so the browser and state updates
                    // are posted back to it.
                    ApplicationManager.getApplication().invokeLater(() -> {
                        browser.show(html);
                        updateState(new ReadyState());
                    });
                } catch (Exception e) {
                    // The shared handler turns the exception into a user-facing message, which
                    // ErrorState then shows as the panel's empty text.
                    ApplicationManager.getApplication().invokeLater(() -> {
                        String message = ErrorAdvice.handleError(e);
                        updateState(new ErrorState(message));
                    });
                }
            }
        });
    }

    @Override
    public void dispose() {
        messageBusConnection.disconnect();
    }

    private final class MyActiveTaskListener implements ActiveTaskListener {
        @Override
        public void taskChanged(SubatoTaskContext taskContext) {
            currentTaskContext = taskContext;
            update();
        }
    }

    private final class MyUISettingsListener implements UISettingsListener {

        @Override
        public void uiSettingsChanged(@NotNull UISettings uiSettings) {
            // With no task there is nothing displayed to restyle.
            if(currentTaskContext == null) {
                return;
            }
            // Re-renders the cached content with the new colors; no network request is made.
            String html = taskContentRenderer.renderContent(content, createTaskContentRendererOptions());
            browser.show(html);
        }
    }
}
