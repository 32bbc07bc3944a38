/*
 * Ends the per-project session when an IDE project is closing, but only if consent is cached and
 * the project resolves to a compatible subato project. The consent check runs first, then the
 * SubatoProjectService lookup, and only then is the project-level SessionManager asked to end its
 * session with the consent cache. Any exception from these steps goes to ErrorAdvice instead of
 * propagating to the caller.
 */
package de.zenbeto.sls.subato.intellij.core.fides.event.listener;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectCloseListener;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.fides.event.SessionManager;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;

import org.jetbrains.annotations.NotNull;

public class PluginProjectCloseListener implements ProjectCloseListener {

  private static final Logger LOG = Logger.getInstance(PluginProjectCloseListener.class);

  @Override
  public void projectClosing(@NotNull Project project) {
    try {
      ConsentCache consentCache = ConsentCache.getInstance();
      // no consent given; fides features disabled
      if (!consentCache.hasConsent()) {
        return;
      }

      SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
      SubatoProject subatoProject = subatoProjectService.getSubatoProject(project);
      // A null lookup means the project is not a subato project; both that case and an
      // incompatible project return without touching the session.
      if (subatoProject == null || !subatoProject.isCompatible()) {
        return;
      }

      LOG.debug("projectClosing: subato project");

      // end session
      SessionManager sessionManager = project.getService(SessionManager.class);
      // The SessionManager is fetched per project, so this ends only the session belonging to the
      // closing project.
      sessionManager.endSession(consentCache);
    } catch (Exception ex) {
      ErrorAdvice.handleError(ex);
    }
  }
}
