/*
 * The action keeps no state of its own: each click looks up the import tool window by its constant
 * ID and shows it, and each update re-reads the shared authentication context.
 */
package de.zenbeto.sls.subato.intellij.core.taskimp;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.wm.ToolWindowManager;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.toolwin.ToolWindowConstants;

import org.jetbrains.annotations.NotNull;

/**
 * Eine Aktion, die das Werkzeugfenster für den Aufgabenimport öffnet.
 * Sie ist nur aktiv, wenn der Nutzer angemeldet ist.
 */
public class ImportTaskAction extends AnAction implements DumbAware {

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // BGT runs update on a background thread, so the authentication check there does not block the
    // UI thread.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(e.getProject());
    // show(null) opens the window without a follow-up callback.
    toolWindowManager.getToolWindow(ToolWindowConstants.TASK_IMPORT_TOOL_WINDOW_ID).show(null);
  }

  @Override
  public void update(@NotNull AnActionEvent event) {
    AuthService authService = AuthService.getInstance();
    boolean isAuthenticated = authService.getContext().isAuthenticated();
    // Evaluated again on every presentation update, so logging in or out changes the enabled state
    // without a restart.
    event.getPresentation().setEnabled(isAuthenticated);
  }
}
