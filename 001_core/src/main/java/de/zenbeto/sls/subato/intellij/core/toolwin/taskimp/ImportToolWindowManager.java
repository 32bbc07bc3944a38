/*
 * Project-level service that owns the import tool window's content and keeps it in step with the
 * login state. fullInitialize must run first. It stores the window, adds the URL import title
 * action, renders content from the current auth context, and only then subscribes to auth events
 * on the project message bus. Later auth state changes rebuild the content on the UI thread, and
 * dispose drops the bus subscription.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin.taskimp;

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

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Manages auth status and content types of import tool window.
 */
@Service(Service.Level.PROJECT)
public final class ImportToolWindowManager implements Disposable {

  /**
   * Implements auth listener for tool window.
   */
  private final class MyAuthListener implements AuthListener {

    @Override
    public void afterLogin(AuthContext ctx) {
      // does nothing
    }

    @Override
    public void afterLogout(LogoutReason logoutReason,
        SessionExpiredReason sessionExpiredReason) {
      // does nothing
    }

    /**
     * Reload content if status has changed and update UI in EDT.
     *
     * @param ctx auth context state changed to.
     */
    @Override
    public void stateChanged(AuthContext ctx) {
      // Only a flip of the authenticated flag matters. For example, a new context that is still
      // authenticated returns here, leaving the stored context and the tabs untouched.
      if (currentAuthContext.isAuthenticated() == ctx.isAuthenticated()) {
        return;
      }

      currentAuthContext = ctx;
      ToolWindowManager windowManager = ToolWindowManager.getInstance(project);
      // The rebuild touches Swing components, so it is queued for the tool window's UI thread. It
      // reads currentAuthContext when it runs, so the latest stored context is the one rendered.
      windowManager.invokeLater(() -> {
        if (content != null) {
          content.update(toolWindow.getContentManager(), project, currentAuthContext);
        }
      });
    }
  }

  @NotNull
  private final Project project;

  private ToolWindow toolWindow;
  private AuthContext currentAuthContext;
  private ImportToolWindowContent content;
  private MessageBusConnection messageBusConnection;

  public ImportToolWindowManager(@NotNull Project project) {
    this.project = project;
  }

  /**
   * Initialize tool window.
   *
   * @param window tool window instance
   */
  public void fullInitialize(ToolWindow window) {
    this.toolWindow = window;
    ActionManager actionManager = ActionManager.getInstance();
    toolWindow.setTitleActions(List.of(actionManager
      .getAction("de.zenbeto.sls.subato.intellij.core.taskimp.ImportTaskByURLAction")));

    AuthService authService = AuthService.getInstance();
    // The context is read before subscribing and becomes the baseline that stateChanged compares
    // against.
    currentAuthContext = authService.getAuthContext();
    content = new ImportToolWindowContent();
    content.update(toolWindow.getContentManager(), project, currentAuthContext);

    messageBusConnection = project.getMessageBus().connect();
    messageBusConnection.subscribe(AuthListener.AUTH_TOPIC, new MyAuthListener());
  }

  @Override
  public void dispose() {
    messageBusConnection.disconnect();
  }
}
