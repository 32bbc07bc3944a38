/*
 * Starts a session and records a login event for each open, compatible Subato project when a user
 * logs in, and records a logout event for each such project when they log out. Both paths do
 * nothing unless the consent cache reports consent. Each project keeps its own SessionManager
 * service. The login path starts that project's session before it builds the event, so the event
 * carries the new session id. The logout path only reads the id the manager already holds. Context
 * changes are ignored.
 */
package de.zenbeto.sls.subato.intellij.core.fides.event.listener;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthContext;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthListener;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.LogoutReason;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.SessionExpiredReason;
import de.zenbeto.sls.subato.intellij.core.fides.event.SessionManager;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.EventFactory;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.LoginEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.LogoutEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.persistence.EventStore;
import de.zenbeto.sls.subato.intellij.core.fides.pseudonym.PseudonymService;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;

import java.util.List;

/**
 * Auth listener to manage sessions.
 *
 * - Starts sessions on login
 * - Create and store login events for project
 * - Create and store logout events for project
 */
public class SessionAuthListener implements AuthListener {

  private static final Logger LOG = Logger.getInstance(SessionAuthListener.class);

  @Override
  public void afterLogin(AuthContext ctx) {
    ConsentCache consentCache = ConsentCache.getInstance();

    // Without consent, no session is started and no login event is written for any project.
    if (!consentCache.hasConsent()) {
      return;
    }

    ProjectManager projectManager = ProjectManager.getInstance();

    // Each open project is handled on its own, so one login can write several login events, one
    // for each compatible Subato project. Projects without a Subato project, or whose project is
    // not compatible, are skipped.
    for (Project project : projectManager.getOpenProjects()) {
      SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();

      SubatoProject subatoProject = subatoProjectService.getSubatoProject(project);

      if (subatoProject != null && subatoProject.isCompatible()) {
        LOG.debug("afterLogin: subato project");

        // start session in session manager
        SessionManager sessionManager = project.getService(SessionManager.class);
        // The session must be started before the event is created, because getId is read next and
        // the login event should carry the id of this new session.
        sessionManager.startSession(subatoProject, consentCache);

        PseudonymService pseudonymService = PseudonymService.getInstance();
        // Pseudonyms are looked up by the login name from the consent context, the same name the
        // event is later stored under.
        List<String> pseudonyms = pseudonymService
          .getPseudonymContext(consentCache.getContext().loginName())
          .getPseudonyms();

        EventFactory eventFactory = EventFactory.getInstance();
        LoginEvent loginEvent = eventFactory.create(
          LoginEvent.class,
          sessionManager.getId()
        );
        // The pseudonyms are copied into the event's own list rather than replacing it.
        loginEvent.getPseudonyms().addAll(pseudonyms);

        // append login event to event store
        EventStore eventStore = EventStore.getInstance();
        eventStore.appendEvent(loginEvent, consentCache.getContext().loginName());
      }
    }
  }

  @Override
  public void afterLogout(
    LogoutReason logoutReason,
    SessionExpiredReason sessionExpiredReason
  ) {
    ConsentCache consentCache = ConsentCache.getInstance();

    // Without consent, no logout event is written for any project.
    if (!consentCache.hasConsent()) {
      return;
    }

    ProjectManager projectManager = ProjectManager.getInstance();

    for (Project project : projectManager.getOpenProjects()) {
      SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();

      SubatoProject subatoProject = subatoProjectService.getSubatoProject(project);

      if (subatoProject != null && subatoProject.isCompatible()) {
        LOG.debug("afterLogout: subato project");

        // log logout event for project session
        SessionManager sessionManager = project.getService(SessionManager.class);
        EventFactory eventFactory = EventFactory.getInstance();

        // No session is started or ended here; the event takes whatever id the project's session
        // manager currently holds.
        LogoutEvent logoutEvent = eventFactory.create(
          LogoutEvent.class,
          sessionManager.getId()
        );
        // Both reasons are stored exactly as passed in; neither is checked for null here.
        logoutEvent.setLogoutReason(logoutReason);
        logoutEvent.setSessionExpiredReason(sessionExpiredReason);

        // append logout event to event store
        EventStore eventStore = EventStore.getInstance();
        eventStore.appendEvent(logoutEvent, consentCache.getContext().loginName());
      }
    }
  }

  @Override
  public void contextChanged(AuthContext ctx) {}
}
