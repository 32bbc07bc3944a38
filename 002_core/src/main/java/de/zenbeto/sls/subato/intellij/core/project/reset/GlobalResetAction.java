/*
 * Resets whichever task is currently active in the project. actionPerformed takes the current task
 * context from the project's ActiveTaskManager and hands it to ResetController, which asks for
 * confirmation first. Any exception is passed to ErrorAdvice. update enables the action only when
 * a user is authenticated and the project has an active task context.
 */
package de.zenbeto.sls.subato.intellij.core.project.reset;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.editor.ActiveTaskManager;

import org.jetbrains.annotations.NotNull;

public class GlobalResetAction extends AnAction implements DumbAware
{
    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        // BGT makes the platform call update on a background thread, not the event dispatch
        // thread.
        return ActionUpdateThread.BGT;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e)
    {
        var project = e.getProject();
        // Without a project there is no ActiveTaskManager to ask, so the action does nothing.
        if(project == null) return;
        try
        {
            var activeTaskManager = project.getService(ActiveTaskManager.class);
            var taskContext = activeTaskManager.getCurrentTaskContext();
            var resetController = new ResetController(taskContext);
            resetController.requestReset();
        }
        catch(Exception ex)
        {
            ErrorAdvice.handleError(ex);
        }
    }

    @Override
    public void update(@NotNull AnActionEvent event)
    {
        var authService = AuthService.getInstance();
        var isAuthenticated = authService.getContext().isAuthenticated();

        // Defaults to false, so an event without a project leaves the action disabled.
        boolean hasActiveTask = false;
        if(event.getProject() != null)
        {
            var activeTaskManager = event.getProject().getService(ActiveTaskManager.class);
            hasActiveTask = activeTaskManager.getCurrentTaskContext() != null;
        }

        // Both conditions must hold; for example, an active task with no authenticated user still
        // disables the action.
        event.getPresentation().setEnabled(hasActiveTask && isAuthenticated);
    }
}
