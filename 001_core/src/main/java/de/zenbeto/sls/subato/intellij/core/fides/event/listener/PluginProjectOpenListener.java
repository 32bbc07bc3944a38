/*
 * Starts the per-project session once a project has opened, run as an IntelliJ ProjectActivity. It
 * applies the same gates as the close listener: cached consent first, then a compatible subato
 * project found through SubatoProjectService. Only then is the project-level SessionManager given
 * the subato project and consent cache to start a session. Exceptions are handed to ErrorAdvice so
 * they do not escape the activity.
 */
package de.zenbeto.sls.subato.intellij.core.fides.event.listener;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.ProjectActivity;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.fides.event.SessionManager;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PluginProjectOpenListener implements ProjectActivity {

  private static final Logger LOG = Logger.getInstance(PluginProjectOpenListener.class);

  @Override
  public @Nullable Object execute(@NotNull Project project, @NotNull Continuation<? super Unit> continuation) {
    try {
      ConsentCache consentCache = ConsentCache.getInstance();
      // no consent given; fides features disabled
      if (!consentCache.hasConsent()) {
        return null;
      }

      SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
      SubatoProject subatoProject = subatoProjectService.getSubatoProject(project);
      // Null and incompatible projects are skipped, so no session is started for them and the
      // close listener will not try to end one either.
      if (subatoProject == null || !subatoProject.isCompatible()) {
        return null;
      }

      LOG.debug("execute: subato project");

      // start session
      SessionManager sessionManager = project.getService(SessionManager.class);
      sessionManager.startSession(subatoProject, consentCache);
    } catch (Exception ex) {
      ErrorAdvice.handleError(ex);
    }
    // Every path, including the early returns and the error path, returns null; no result value is
    // handed back to the caller.
    return null;
  }
}
