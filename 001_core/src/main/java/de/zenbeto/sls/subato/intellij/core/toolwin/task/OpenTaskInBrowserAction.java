/*
 * Toolbar action that opens the active task's web page in the external browser. It is enabled only
 * while the project's active-task service reports a current task. Both update and actionPerformed
 * ask that service afresh, so no task is held between calls.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin.task;

import com.intellij.ide.browsers.BrowserLauncher;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;

import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.common.SubatoFrontendUrlFactory;
import de.zenbeto.sls.subato.intellij.core.editor.ActiveTaskManager;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;

import org.jetbrains.annotations.NotNull;

public class OpenTaskInBrowserAction extends AnAction implements DumbAware {
    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        // Updates may run on a background thread because update only reads the active-task service
        // and sets the enabled flag.
        return ActionUpdateThread.BGT;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        if(project == null) {
            return;
        }
        ActiveTaskManager activeTaskManager = project.getService(ActiveTaskManager.class);
        SubatoTaskContext taskContext = activeTaskManager.getCurrentTaskContext();
        // Without an active task there are no exercise and task ids to build a URL from, so the
        // click does nothing.
        if(taskContext == null) {
            return;
        }
        // Building the URL and launching the browser share one handler, so a failure in either
        // goes to the shared error handler and does not leave the action.
        try {
            SubatoFrontendUrlFactory urlFactory = SubatoFrontendUrlFactory.getInstance();
            String url = urlFactory.getTaskUrl(
                    taskContext.getState().getExerciseId(),
                    taskContext.getState().getTaskId()
            );
            BrowserLauncher.getInstance().open(url);
        } catch (Exception ex) {
            ErrorAdvice.handleError(ex);
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        if(project == null) {
            // Without a project the presentation keeps its current enabled state.
            return;
        }
        ActiveTaskManager activeTaskManager = project.getService(ActiveTaskManager.class);
        SubatoTaskContext taskContext = activeTaskManager.getCurrentTaskContext();
        // Enabled exactly when a task context exists, the same condition actionPerformed checks
        // before building the URL.
        e.getPresentation().setEnabled(taskContext != null);
    }
}
