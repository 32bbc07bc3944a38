/*
 * Rebuilds the solution tool window's contents for the current login state. update removes all
 * existing contents first, then adds either a non-closable solution panel for the project or a
 * single panel asking the user to sign in.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin.solution;

import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBPanelWithEmptyText;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthContext;

class SolutionToolWindowContent {
    public void update(ContentManager contentManager, Project project, AuthContext authContext) {
        // Passing true disposes the removed contents. Clearing first keeps repeated calls from
        // stacking views.
        contentManager.removeAllContents(true);
        if (authContext.isAuthenticated()) {
            this.renderAuthenticatedView(contentManager, project);
        } else {
            this.renderAnonymousView(contentManager);
        }
    }

    private void renderAuthenticatedView(ContentManager contentManager, Project project) {
        ContentFactory contentFactory = contentManager.getFactory();

        SubatoSolutionPanel subatoSolutionPanel = new SubatoSolutionPanel(project);
        Content subatoSolutionContent = contentFactory.createContent(subatoSolutionPanel, null, false);
        contentManager.addContent(subatoSolutionContent);
        subatoSolutionContent.setCloseable(false);
    }

    private void renderAnonymousView(ContentManager contentManager) {
        ContentFactory contentFactory = ContentFactory.getInstance();
        Content content = contentFactory.createContent(new JBPanelWithEmptyText().withEmptyText("Du musst dich erst anmelden."), "", false);
        contentManager.addContent(content);
    }
}
