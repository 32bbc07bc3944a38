/*
 * Keeps a project's solution tool window in step with the login state. fullInitialize stores the
 * tool window, reads the current auth context, subscribes to auth events on the project message
 * bus and fills the window through a new SolutionToolWindowContent. After that, the window is
 * filled again only when the authenticated flag flips, and that fill runs on the UI thread through
 * the tool window manager. dispose ends the subscription.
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
    /**
     * This is the last context passed to the content. It is replaced only when the authenticated
     * flag changes, so it can hold an older context that has the same flag.
     */
    private AuthContext currentAuthContext;
    private SolutionToolWindowContent content;
    private MessageBusConnection messageBusConnection;

    public SolutionToolWindowManager(@NotNull Project project) {
        this.project = project;
    }

    public void fullInitialize(ToolWindow toolWindow) {
        this.toolWindow = toolWindow;
        var authService = AuthService.getInstance();
        currentAuthContext = authService.getContext();

        messageBusConnection = project.getMessageBus().connect();
        messageBusConnection.subscribe(AuthListener.AUTH_TOPIC, new MyAuthListener());

        content = new SolutionToolWindowContent();
        this.content.update(toolWindow.getContentManager(), project, currentAuthContext);
    }

    @Override
    public void dispose() {
        messageBusConnection.disconnect();
    }

    private final class MyAuthListener implements AuthListener {

        @Override
        public void afterLogin(AuthContext ctx) {
            // do nothing
        }

        @Override
        public void afterLogout(LogoutReason logoutReason, SessionExpiredReason sessionExpiredReason) {
            // do nothing
        }

        @Override
        public void contextChanged(AuthContext ctx) {
            // Only the authenticated flag is compared. Going from logged out to logged in, or
            // back, rebuilds the content, while a new context with an unchanged flag leaves both
            // the field and the window as they are.
            if (currentAuthContext.isAuthenticated() == ctx.isAuthenticated()) {
                return;
            }
            currentAuthContext = ctx;
            ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(project);
            toolWindowManager.invokeLater(() -> {
                // content is assigned in fullInitialize after the subscription is made, so this
                // check skips the rebuild if the queued task runs before the content exists.
                if (content != null) {
                    content.update(toolWindow.getContentManager(), project, currentAuthContext);
                }
            });
        }
    }
}
