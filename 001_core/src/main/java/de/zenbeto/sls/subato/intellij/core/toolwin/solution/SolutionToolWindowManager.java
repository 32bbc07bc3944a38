/*
 * A project-level service that ties the solution tool window to the login state. fullInitialize
 * must run first: it stores the window, reads the current auth context, subscribes to auth events
 * on the project message bus and renders the initial content. After that only stateChanged acts,
 * rebuilding the content on the UI queue when authentication flips. dispose closes the
 * subscription.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin.solution;

import com.intellij.openapi.Disposable;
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

import org.jetbrains.annotations.NotNull;

@Service(Service.Level.PROJECT)
public final class SolutionToolWindowManager implements Disposable {
    @NotNull
    private final Project project;
    private ToolWindow toolWindow;
    private AuthContext currentAuthContext;
    private SolutionToolWindowContent content;
    private MessageBusConnection messageBusConnection;

    public SolutionToolWindowManager(@NotNull Project project) {
        this.project = project;
    }

    public void fullInitialize(ToolWindow window) {
        toolWindow = window;
        AuthService authService = AuthService.getInstance();
        currentAuthContext = authService.getAuthContext();

        // The connection is kept in a field so that dispose can disconnect it.
        messageBusConnection = this.project.getMessageBus().connect();
        messageBusConnection.subscribe(AuthListener.AUTH_TOPIC, new MyAuthListener());

        content = new SolutionToolWindowContent();
        content.update(toolWindow.getContentManager(), this.project, currentAuthContext);
    }

    @Override
    public void dispose() {
        // the connection only exists once the tool window has been initialized
        if (messageBusConnection != null) {
            messageBusConnection.disconnect();
        }
    }


    /**
     * Only stateChanged reacts; the login and logout callbacks do nothing here.
     */
    private final class MyAuthListener implements AuthListener {
        @Override
        public void afterLogin(AuthContext ctx) {
        }

        @Override
        public void afterLogout(LogoutReason logoutReason, SessionExpiredReason sessionExpiredReason) {
        }

        @Override
        public void stateChanged(AuthContext ctx) {
            // Only a switch between signed-in and signed-out triggers a rebuild. A new context
            // with the same status is not stored, so the older one stays in currentAuthContext.
            if (currentAuthContext.isAuthenticated() == ctx.isAuthenticated()) {
                return;
            }

            currentAuthContext = ctx;
            ToolWindowManager windowManager = ToolWindowManager.getInstance(project);
            // The rebuild is deferred through the tool window manager's queue and reads
            // currentAuthContext when it runs, so the latest stored state is rendered.
            windowManager.invokeLater(() -> {
                if (content != null) {
                    content.update(toolWindow.getContentManager(), project, currentAuthContext);
                }
            });
        }
    }
}
