/*
 * Project-level service that owns the task tool window once it exists. It tracks the login state
 * and the active task, and rebuilds the window through TaskToolWindowContent when either changes.
 * fullInitialize must run before any rebuild: it stores the window, adds the open-in-browser title
 * action, takes the current auth and task state, subscribes to auth and task events, and renders
 * the first view. dispose closes the bus connection.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin.task;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.util.messages.MessageBusConnection;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthContext;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthListener;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.LogoutReason;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.SessionExpiredReason;
import de.zenbeto.sls.subato.intellij.core.editor.ActiveTaskListener;
import de.zenbeto.sls.subato.intellij.core.editor.ActiveTaskManager;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@Service(Service.Level.PROJECT)
public final class TaskToolWindowManager implements Disposable {

    @NotNull
    private final Project project;
    private ToolWindow toolWindow;
    private AuthContext currentAuthContext;
    private SubatoTaskContext currentTaskContext;
    private TaskToolWindowContent content;
    private MessageBusConnection messageBusConnection;

    public TaskToolWindowManager(@NotNull Project project) {
        this.project = project;
    }

    public void fullInitialize(ToolWindow window) {
        this.toolWindow = window;
        ActionManager actionManager = ActionManager.getInstance();
        // The action is looked up by its registered id, which matches OpenTaskInBrowserAction's
        // qualified class name.
        this.toolWindow.setTitleActions(List.of(
                actionManager.getAction("de.zenbeto.sls.subato.intellij.core.toolwin.task.OpenTaskInBrowserAction")));

        AuthService authService = AuthService.getInstance();
        this.currentAuthContext = authService.getAuthContext();

        ActiveTaskManager activeTaskManager = project.getService(ActiveTaskManager.class);
        this.currentTaskContext = activeTaskManager.getCurrentTaskContext();
        this.messageBusConnection = project.getMessageBus().connect();
        this.messageBusConnection.subscribe(AuthListener.AUTH_TOPIC, new MyAuthListener());
        // Every task change rebuilds the whole content, creating a new task panel with the current
        // auth state.
        this.messageBusConnection.subscribe(ActiveTaskListener.TOPIC, (ActiveTaskListener) taskContext -> {
            this.currentTaskContext = taskContext;
            this.content.update(this.toolWindow.getContentManager(), project, this.currentAuthContext, this.currentTaskContext);
        });
        // content is assigned only after the subscriptions are made; the auth listener guards
        // against it still being null.
        this.content = new TaskToolWindowContent();
        this.content.update(this.toolWindow.getContentManager(), this.project, this.currentAuthContext, this.currentTaskContext);
    }

    @Override
    public void dispose() {
        messageBusConnection.disconnect();
    }

    private final class MyAuthListener implements AuthListener {

        @Override
        public void afterLogin(AuthContext ctx) {
        }

        @Override
        public void afterLogout(LogoutReason logoutReason, SessionExpiredReason sessionExpiredReason) {
        }

        @Override
        public void stateChanged(AuthContext ctx) {
            // Only a change in authenticated status triggers a rebuild. A new context with the
            // same status is ignored and not stored.
            if(currentAuthContext.isAuthenticated() == ctx.isAuthenticated()) {
                return;
            }
            currentAuthContext = ctx;
            ToolWindowManager windowManager = ToolWindowManager.getInstance(TaskToolWindowManager.this.project);
            windowManager.invokeLater(() -> {
                // content is null until fullInitialize finishes, so an auth change arriving
                // earlier only updates the stored context.
                if(TaskToolWindowManager.this.content != null) {
                    TaskToolWindowManager.this.content.update(
                            TaskToolWindowManager.this.toolWindow.getContentManager(),
                            TaskToolWindowManager.this.project,
                            TaskToolWindowManager.this.currentAuthContext,
                            TaskToolWindowManager.this.currentTaskContext);
                }
            });
        }
    }
}
