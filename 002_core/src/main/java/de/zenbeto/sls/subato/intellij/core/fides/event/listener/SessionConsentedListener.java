/*
 * When the user agrees to consent, starts a session in each open project that has a compatible
 * Subato project. No consent check is made here and no event is written; the login events are
 * written by the auth listener. Projects without a Subato project, or whose project is not
 * compatible, are skipped.
 */
package de.zenbeto.sls.subato.intellij.core.fides.event.listener;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;
import de.zenbeto.sls.subato.intellij.core.consent.ConsentedListener;
import de.zenbeto.sls.subato.intellij.core.fides.event.SessionManager;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;

/**
 * Starts a session when consent has been agreed
 */
public class SessionConsentedListener implements ConsentedListener {

  private static final Logger LOG = Logger.getInstance(SessionConsentedListener.class);

  @Override
  public void afterAgree() {
    ConsentCache consentCache = ConsentCache.getInstance();

    ProjectManager projectManager = ProjectManager.getInstance();

    for (Project project : projectManager.getOpenProjects()) {
      SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();

      SubatoProject subatoProject = subatoProjectService.getSubatoProject(project);

      if (subatoProject != null && subatoProject.isCompatible()) {
        LOG.debug("afterAgree: subato project");

        // start session in session manager
        SessionManager sessionManager = project.getService(SessionManager.class);
        // The consent cache is passed as is, so the session is set up from whatever context the
        // cache holds at this moment.
        sessionManager.startSession(subatoProject, consentCache);
      }
    }
  }
}
