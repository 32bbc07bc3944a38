/*
 * Reacts to login and logout by writing events for every open project that resolves to a
 * compatible subato project, and does nothing when consent is not cached. On login it starts a
 * fresh session per project and records a LoginEvent listing the user's pseudonyms. On logout it
 * records a LogoutEvent carrying both reason values under the project's current session id. Events
 * go to EventStorage under the consent cache's login name. Unlike the project listeners, neither
 * method catches exceptions, so a failure for one project ends the loop for the projects after it.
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
import de.zenbeto.sls.subato.intellij.core.fides.event.EventStorage;
import de.zenbeto.sls.subato.intellij.core.fides.event.SessionManager;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.EventFactory;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.LoginEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.LogoutEvent;
import de.zenbeto.sls.subato.intellij.core.fides.pseudonym.PseudonymService;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;

import java.util.List;

public class SessionAuthListener implements AuthListener {

  private static final Logger LOG = Logger.getInstance(SessionAuthListener.class);

  @Override
  public void afterLogin(AuthContext ctx) {
    ConsentCache consentCache = ConsentCache.getInstance();
    // no consent given; fides features disabled
    if (!consentCache.hasConsent()) {
      return;
    }
    // start new sessions on all currently open projects
    ProjectManager projectManager = ProjectManager.getInstance();
    for (Project project : projectManager.getOpenProjects()) {
      SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
      SubatoProject subatoProject = subatoProjectService.getSubatoProject(project);
      if (subatoProject == null || !subatoProject.isCompatible()) {
        continue;
      }
      LOG.debug("afterLogin: subato project");
      // start session
      SessionManager sessionManager = project.getService(SessionManager.class);
      // The session is started before getId is read below, so the LoginEvent carries the id the
      // manager holds after starting.
      sessionManager.startSession(subatoProject, consentCache);

      // fetch pseudonym information for user
      PseudonymService pseudonymService = PseudonymService.getInstance();
      // The same login name is used for each project, so the pseudonym state is looked up again on
      // every loop pass.
      List<String> pseudonyms = pseudonymService.getPseudonymState(consentCache.getLoginName()).getPseudonyms();

      // dispatch LoginEvent for project session
      EventFactory eventFactory = EventFactory.getInstance();
      // EventFactory has already set the single newest pseudonym; the full list is added on top of
      // that.
      LoginEvent loginEvent = eventFactory.create(LoginEvent.class, sessionManager.getId());
      // LoginEvent creates its own empty list, so adding to the returned list fills the event
      // directly.
      loginEvent.getPseudonyms().addAll(pseudonyms);

      // append event to pipeline
      EventStorage eventStorage = EventStorage.getInstance();
      // The event is stored under the consent cache's login name even when the event's own
      // loginName field was left null by the factory's config check.
      eventStorage.appendEvent(loginEvent, consentCache.getLoginName());
    }
  }

  /**
   * Only appends LogoutEvents; no SessionManager method is called, so the event uses whatever
   * session id each project's manager currently holds.
   */
  @Override
  public void afterLogout(LogoutReason logoutReason, SessionExpiredReason sessionExpiredReason) {
    ConsentCache consentCache = ConsentCache.getInstance();
    // no consent given; fides features disabled
    if (!consentCache.hasConsent()) {
      return;
    }
    // dispatch LogoutEvents on all open projects
    ProjectManager projectManager = ProjectManager.getInstance();
    for (Project project : projectManager.getOpenProjects()) {
      SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
      SubatoProject subatoProject = subatoProjectService.getSubatoProject(project);
      if (subatoProject == null || !subatoProject.isCompatible()) {
        continue;
      }
      LOG.debug("afterLogout: subato project");
      SessionManager sessionManager = project.getService(SessionManager.class);
      EventFactory eventFactory = EventFactory.getInstance();
      LogoutEvent logoutEvent = eventFactory.create(LogoutEvent.class, sessionManager.getId());
      logoutEvent.setLogoutReason(logoutReason);
      // Both reason values are copied as given, so either may be null in the stored event.
      logoutEvent.setSessionExpiredReason(sessionExpiredReason);

      // append event to pipeline
      EventStorage eventStorage = EventStorage.getInstance();
      eventStorage.appendEvent(logoutEvent, consentCache.getLoginName());
    }
  }

  /**
   * Auth state changes other than login and logout produce no events.
   */
  @Override
  public void stateChanged(AuthContext ctx) {
    // no-op
  }
}
