/*
 * Opens the web page of the active task in a browser and enables the action only while a task is
 * active. The URL is built by SubatoFrontendUrlFactory from the task's exercise and task ids.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin.task;

import com.intellij.ide.browsers.BrowserLauncher;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;

import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.common.SubatoFrontendUrlFactory;
import de.zenbeto.sls.subato.intellij.core.editor.ActiveTaskManager;

import org.jetbrains.annotations.NotNull;

public class OpenTaskInBrowserAction extends AnAction implements DumbAware {

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        // update runs on a background thread, and all it does there is read the active task from a
        // project service.
        return ActionUpdateThread.BGT;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        var project = e.getProject();
        if (project == null) {
            return;
        }
        var activeTaskManager = project.getService(ActiveTaskManager.class);
        var taskContext = activeTaskManager.getCurrentTaskContext();
        // Without an active task there are no ids to build the URL from, so the action ends
        // without doing anything.
        if (taskContext == null) {
            return;
        }
        try {
            var urlFactory = SubatoFrontendUrlFactory.getInstance();
            var url = urlFactory.getTaskUrl(
                    taskContext.getState().getTaskInstance().exercise().id(),
                    taskContext.getState().getTaskInstance().task().id());
            BrowserLauncher.getInstance().open(url);
        } catch (Exception ex) {
            // Any failure while building or opening the URL goes to ErrorAdvice, and the message
            // it returns is not used here.
            ErrorAdvice.handleError(ex);
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        var project = e.getProject();
        // Without a project, the presentation is left as it was.
        if (project == null) {
            return;
        }
        var activeTaskManager = project.getService(ActiveTaskManager.class);
        var taskContext = activeTaskManager.getCurrentTaskContext();
        e.getPresentation().setEnabled(taskContext != null);
    }
}
