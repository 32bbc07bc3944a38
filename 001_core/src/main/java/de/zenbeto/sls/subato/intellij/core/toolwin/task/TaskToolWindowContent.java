/*
 * Rebuilds the task tool window contents from scratch for a given login state. Signed-in users get
 * a new task panel titled with the active task's name; others get a static panel asking them to
 * sign in. Every update call first removes all existing contents.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin.task;

import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBPanelWithEmptyText;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthContext;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;

class TaskToolWindowContent {

    public void update(ContentManager contentManager, Project project, AuthContext authContext, SubatoTaskContext taskContext) {
        // The true flag asks the manager to dispose the contents it removes.
        contentManager.removeAllContents(true);
        if (authContext.isAuthenticated()) {
            renderAuthenticatedView(contentManager, project, taskContext);
        } else {
            renderAnonymousView(contentManager);
        }
    }

    private void renderAuthenticatedView(ContentManager contentManager, Project project, SubatoTaskContext taskContext) {
        ContentFactory contentFactory = contentManager.getFactory();
        SubatoTaskPanel subatoTaskPanel = new SubatoTaskPanel(project);
        Content subatoTaskContent = contentFactory.createContent(
                subatoTaskPanel,
                taskContext != null ? taskContext.getState().getTaskName() : null,
                false);
        contentManager.addContent(subatoTaskContent);
        // The task view cannot be closed by the user; the anonymous view keeps the default
        // closeability.
        subatoTaskContent.setCloseable(false);
    }

    private void renderAnonymousView(ContentManager contentManager) {
        ContentFactory contentFactory = ContentFactory.getInstance();
        Content content = contentFactory.createContent(
                new JBPanelWithEmptyText().withEmptyText("Du musst dich erst anmelden."), "", false);
        contentManager.addContent(content);
    }
}
