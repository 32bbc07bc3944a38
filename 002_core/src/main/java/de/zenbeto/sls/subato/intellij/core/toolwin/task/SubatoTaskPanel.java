/*
 * Shows the description of the active task as HTML in an embedded browser. On each task change,
 * the raw content is fetched on a background task, rendered with colours from the current theme
 * and shown once back on the UI thread. The empty text reflects the loading, error or idle state.
 * The fetched content is kept, so a UI settings change renders it again without another request.
 * Only one load runs at a time, and a load that ends after the task has changed starts a load of
 * the current task.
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

import de.zenbeto.sls.subato.intellij.core.api.http.auth.guard.AuthGuard;
import de.zenbeto.sls.subato.intellij.core.api.service.TaskInstanceService;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.common.ui.ComponentState;
import de.zenbeto.sls.subato.intellij.core.common.ui.ErrorState;
import de.zenbeto.sls.subato.intellij.core.common.ui.LoadingState;
import de.zenbeto.sls.subato.intellij.core.common.ui.ReadyState;
import de.zenbeto.sls.subato.intellij.core.editor.ActiveTaskListener;
import de.zenbeto.sls.subato.intellij.core.editor.ActiveTaskManager;
import de.zenbeto.sls.subato.intellij.core.project.task.SubatoTaskContext;

import org.jetbrains.annotations.NotNull;

public class SubatoTaskPanel extends SimpleToolWindowPanel implements Disposable {
    @NotNull
    private final Project project;

    private TaskContentBrowser browser;
    private SubatoTaskContext currentTaskContext;
    private MessageBusConnection messageBusConnection;
    /**
     * Serves both as the source of the empty text and as the in-flight flag for loads, and starts
     * in the ready state.
     */
    private ComponentState state = new ReadyState();
    private TaskContentRenderer taskContentRenderer;
    /**
     * Holds the raw content of the last loaded task. It is written by the background task,
     * rendered again on settings changes, and stays empty until the first load.
     */
    private String content = "";

    public SubatoTaskPanel(@NotNull Project project) {
        super(true, true);
        this.project = project;
        taskContentRenderer = new TaskContentRenderer(project);
        var activeTaskManager = project.getService(ActiveTaskManager.class);
        this.currentTaskContext = activeTaskManager.getCurrentTaskContext();

        browser = new TaskContentBrowser();

        messageBusConnection = project.getMessageBus().connect();
        messageBusConnection.subscribe(ActiveTaskListener.TOPIC, new MyActiveTaskListener());
        messageBusConnection.subscribe(UISettingsListener.TOPIC, new MyUISettingsListener());

        updateStatus();
        update();
    }

    /**
     * The text colour is the label foreground, and the background is the editor pane background
     * made one step darker.
     */
    private TaskContentRenderer.Options createTaskContentRendererOptions() {
        return new TaskContentRenderer.Options(
                UIUtil.getLabelTextForeground(),
                ColorUtil.darker(UIUtil.getEditorPaneBackground(), 1));
    }

    public void updateState(ComponentState state) {
        this.state = state;
        updateStatus();
    }

    /**
     * In the idle state, the second withEmptyText replaces the first when JCEF is not supported,
     * so only the update hint shows.
     */
    private void updateStatus() {
        if (state instanceof LoadingState) {
            withEmptyText("Aufgabenstellung wird geladen...");
        } else if (state instanceof ErrorState errorState) {
            withEmptyText(errorState.getMessage());
        } else {
            withEmptyText("Keine Aufgabe ausgew\u00e4hlt.");
            if (!JBCefApp.isSupported()) {
                withEmptyText("Bitte update deine IntelliJ Version, um die Aufgabenbeschreibung zu sehen.");
            }
        }
    }

    /**
     * With no task, the browser is hidden and the empty text shows. Otherwise the browser
     * component becomes the content and a load starts, unless one is already running.
     */
    private synchronized void update() {
        if (this.currentTaskContext == null) {
            browser.hide();
        } else {
            setContent(browser.getBrowserComponent());
            loadTaskDescriptionInBrowser(this.currentTaskContext);
        }
    }

    private void loadTaskDescriptionInBrowser(SubatoTaskContext taskContext) {
        // State doubles as an in-flight flag. While loading, further calls return at once, even
        // when they are for a different task; that task is loaded once the running load ends.
        if (state instanceof LoadingState) {
            return;
        }

        this.updateState(new LoadingState());

        var taskState = taskContext.getState();
        var exerciseId = taskState.getTaskInstance().exercise().id();
        var taskId = taskState.getTaskInstance().task().id();
        ProgressManager.getInstance().run(new Task.Backgroundable(project, "Aufgabenstellung wird geladen", false) {
            @Override
            public void run(@NotNull ProgressIndicator progressIndicator) {
                try {
                    var authGuard = AuthGuard.getInstance();
                    var ctx = authGuard.refreshAuthenticationIfRequired();
                    var taskInstanceService = TaskInstanceService.getInstance();

                    content = taskInstanceService.getTaskContent(exerciseId, taskId, ctx);
                    String html = taskContentRenderer.renderContent(content, createTaskContentRendererOptions());

                    ApplicationManager.getApplication().invokeLater(() -> {
                        updateState(new ReadyState());
                        // This is a reference comparison: the result counts as current only if the
                        // active task is the same object the load was started for.
                        if (taskContext == currentTaskContext) {
                            browser.show(html);
                        } else {
                            // The task changed during the load, so its content is not shown.
                            update();
                        }
                    });
                } catch (Exception e) {
                    ApplicationManager.getApplication().invokeLater(() -> {
                        String message = ErrorAdvice.handleError(e);
                        updateState(new ErrorState(message));
                        // The error state is set before update runs, so the loading guard no
                        // longer blocks and the now active task is loaded, or the browser is
                        // hidden if no task is left.
                        if (taskContext != currentTaskContext) update();
                    });
                }
            }
        });
    }

    @Override
    public void dispose() {
        messageBusConnection.disconnect();
        browser.dispose();
    }

    private final class MyActiveTaskListener implements ActiveTaskListener {

        @Override
        public void taskChanged(SubatoTaskContext taskContext) {
            SubatoTaskPanel.this.currentTaskContext = taskContext;
            SubatoTaskPanel.this.update();
        }
    }

    private final class MyUISettingsListener implements UISettingsListener {
        @Override
        public void uiSettingsChanged(@NotNull UISettings uiSettings) {
            if (currentTaskContext == null) {
                return;
            }
            // Renders the stored content again with the current theme colours, without a new
            // fetch.
            String html = taskContentRenderer.renderContent(content, createTaskContentRendererOptions());
            browser.show(html);
        }
    }
}
