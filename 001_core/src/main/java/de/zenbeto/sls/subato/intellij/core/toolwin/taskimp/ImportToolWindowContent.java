/*
 * Fills the import tool window according to login state. Update clears every existing tab, then
 * adds one of two tabs: a non-closeable tab holding the task import panel for the project, or a
 * tab showing only a sign-in notice. ImportToolWindowManager calls it once on setup and again
 * whenever the authenticated flag flips.
 */
package de.zenbeto.sls.subato.intellij.core.toolwin.taskimp;

import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBPanelWithEmptyText;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthContext;

/**
 * Handles content for import tool window.
 */
class ImportToolWindowContent {

  public void update(ContentManager contentManager, Project project, AuthContext authContext) {
    // The old contents are disposed first, so repeated calls never stack tabs and the previous
    // panel is dropped before a new one is built.
    contentManager.removeAllContents(true);
    if (authContext.isAuthenticated()) {
      renderAuthenticatedView(contentManager, project);
    } else {
      renderAnonymousView(contentManager);
    }
  }

  private void renderAuthenticatedView(ContentManager contentManager, Project project) {
    ContentFactory contentFactory = contentManager.getFactory();
    SubatoTaskImportPanel taskImportPanel = new SubatoTaskImportPanel(project);
    Content taskImportContent = contentFactory.createContent(taskImportPanel, null, false);
    contentManager.addContent(taskImportContent);
    // Marked non-closeable so the user cannot remove the only tab the window has while signed in.
    taskImportContent.setCloseable(false);
  }

  private void renderAnonymousView(ContentManager contentManager) {
    ContentFactory contentFactory = ContentFactory.getInstance();
    Content content = contentFactory.createContent(new JBPanelWithEmptyText()
      .withEmptyText("Du musst dich erst anmelden."), "", false);
    contentManager.addContent(content);
  }
}
