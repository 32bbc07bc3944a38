/*
 * Records runs of Subato task modules as run events in two steps. processStarted checks consent,
 * takes the first module of a module-based run configuration, and requires a compatible Subato
 * project with a task for that module. It builds a RunEvent with debug and test flags and parks it
 * in runEventMap under the execution id. processTerminated removes that entry, adds the exit code
 * and only then appends the event to EventStorage, so a run is stored once it ends and only if its
 * start was recorded.
 */
package de.zenbeto.sls.subato.intellij.core.fides.event.listener;

import com.intellij.debugger.impl.GenericDebuggerRunnerSettings;
import com.intellij.execution.ExecutionListener;
import com.intellij.execution.configurations.ModuleRunConfiguration;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.junit.JUnitConfiguration;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.fides.event.EventStorage;
import de.zenbeto.sls.subato.intellij.core.fides.event.SessionManager;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.EventFactory;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.RunEvent;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class PluginExecutionListener implements ExecutionListener {
  private static final Logger LOG = Logger.getInstance(PluginExecutionListener.class);
  /**
   * Shared by the two callbacks: processStarted puts and processTerminated removes, keyed by the
   * environment's execution id. A run whose termination is never reported keeps its entry.
   */
  private Map<Long, RunEvent> runEventMap = new HashMap<>();

  @Override
  public void processStarted(@NotNull String executorId, @NotNull ExecutionEnvironment env,
                             @NotNull ProcessHandler handler) {
    try {
      // have we got consent?
      final ConsentCache consentCache = ConsentCache.getInstance();
      if (!consentCache.hasConsent()) {
        return;
      }

      // decompose
      if (!(env.getRunProfile() instanceof ModuleRunConfiguration conf)) {
        // Only run profiles that are module run configurations can be tied to a module; any other
        // profile is skipped.
        return;
      }

      final Module[] modules = conf.getModules();
      // Only the first module is used. For example, a configuration listing modules A and B is
      // attributed to A alone, and one with no modules is skipped.
      final Module module = modules.length > 0 ? modules[0] : null;
      // get module
      if (module == null) {
        return;
      }

      // do we have a subato project?
      final SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
      final SubatoProject subatoProject = subatoProjectService.getSubatoProject(module.getProject());
      if (subatoProject == null || !subatoProject.isCompatible()) {
        return;
      }

      LOG.debug("processStarted: subato project");
      // does the run configuration belong to a subato task?
      final SubatoTaskContext taskContext = subatoProject.getTask(module);
      // Without a task context nothing is put into the map, so processTerminated later finds no
      // entry and stores nothing for this run.
      if (taskContext != null) {
        // inject session
        final SessionManager sessionManager = module.getProject().getService(SessionManager.class);
        // creat event
        final EventFactory eventFactory = EventFactory.getInstance();
        final RunEvent runEvent = eventFactory.create(RunEvent.class, sessionManager.getId());
        // add general data
        runEvent.setExerciseId(taskContext.getState().getExerciseId());
        runEvent.setTaskId(taskContext.getState().getTaskId());
        // When the environment has no run configuration settings, runnerSettings stays null. Since
        // instanceof is false for null, such a run is recorded as not debug.
        final RunnerSettings runnerSettings =
            env.getRunnerAndConfigurationSettings() != null ?
                env.getRunnerAndConfigurationSettings().getRunnerSettings(env.getRunner()) :
                null;
        // add run data
        // determine if execution is done in debug
        final boolean isDebug = runnerSettings instanceof GenericDebuggerRunnerSettings;
        runEvent.setDebug(isDebug);
        // determine if execution is a test
        final boolean isTest = env.getRunProfile() instanceof JUnitConfiguration;
        // Only a JUnitConfiguration profile counts as a test; every other run profile is stored
        // with test set to false.
        runEvent.setTest(isTest);

        // save events for processTerminated to enrich
        runEventMap.put(env.getExecutionId(), runEvent);
      }
    } catch (Exception ex) {
      ErrorAdvice.handleError(ex);
    }
  }

  @Override
  public void processTerminated(@NotNull String executorId, @NotNull ExecutionEnvironment env,
                                @NotNull ProcessHandler handler, int exitCode) {
    try {
      // have we got consent?
      final ConsentCache consentCache = ConsentCache.getInstance();
      if (!consentCache.hasConsent()) {
        return;
      }

      // Removing rather than reading means each execution id yields at most one stored event, even
      // if termination were reported twice.
      final RunEvent runEvent = runEventMap.remove(env.getExecutionId());
      // A null entry means processStarted filtered this run out or never saw it, so nothing is
      // stored.
      if (runEvent != null) {
        runEvent.setExitCode(exitCode);
        // save event
        final EventStorage eventStore = EventStorage.getInstance();
        eventStore.appendEvent(runEvent, consentCache.getLoginName());
      }
    } catch (Exception ex) {
      ErrorAdvice.handleError(ex);
    }
  }
}
