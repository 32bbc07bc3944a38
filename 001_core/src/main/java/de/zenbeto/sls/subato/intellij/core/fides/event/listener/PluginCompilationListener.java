/*
 * Turns a finished compilation into a compile event for a Subato task. compilationFinished filters
 * in a fixed order: consent, a single compiled module, a compatible Subato project, and a task for
 * that module. Only when all of these pass does it build the event with the session id, task ids,
 * success flag and file snapshot, and append it to EventStorage. Any exception along the way goes
 * to ErrorAdvice and is not thrown out of the listener.
 */
package de.zenbeto.sls.subato.intellij.core.fides.event.listener;

import com.intellij.compiler.impl.ModuleCompileScope;
import com.intellij.openapi.compiler.CompilationStatusListener;
import com.intellij.openapi.compiler.CompileContext;
import com.intellij.openapi.compiler.CompilerMessage;
import com.intellij.openapi.compiler.CompilerMessageCategory;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.fides.event.EventStorage;
import de.zenbeto.sls.subato.intellij.core.fides.event.SessionManager;
import de.zenbeto.sls.subato.intellij.core.fides.event.SnapshotService;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.CompileEvent;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.EventFactory;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileSnapshot;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProject;
import de.zenbeto.sls.subato.intellij.core.project.SubatoProjectService;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;

import org.jetbrains.annotations.NotNull;

public class PluginCompilationListener implements CompilationStatusListener {
  private static final Logger LOG = Logger.getInstance(PluginCompilationListener.class);

  @Override
  public void compilationFinished(boolean aborted, int errors, int warnings, @NotNull CompileContext compileContext) {
    try {
      // have we got consent?
      final ConsentCache consentCache = ConsentCache.getInstance();
      if (!consentCache.hasConsent()) {
        return;
      }

      // get module
      final Module module = getModule(compileContext);
      if (module == null) {
        return;
      }

      // do we have a subato project?
      final SubatoProjectService subatoProjectService = SubatoProjectService.getInstance();
      final SubatoProject subatoProject = subatoProjectService.getSubatoProject(module.getProject());
      // A missing project and an incompatible one are treated alike: the compilation is not
      // recorded.
      if (subatoProject == null || !subatoProject.isCompatible()) {
        return;
      }

      LOG.debug("compilationFinished: subato project");
      // does the compiled change belong to a subato task?
      final SubatoTaskContext taskContext = subatoProject.getTask(module);
      // A module of the Subato project that has no task context produces neither an event nor an
      // error.
      if (taskContext != null) {
        // inject session
        final SessionManager sessionManager = module.getProject().getService(SessionManager.class);
        // creat event
        final EventFactory eventFactory = EventFactory.getInstance();
        final CompileEvent compileEvent = eventFactory.create(CompileEvent.class, sessionManager.getId());
        // add general data
        compileEvent.setExerciseId(taskContext.getState().getExerciseId());
        compileEvent.setTaskId(taskContext.getState().getTaskId());
        // add compile data
        final CompilerMessage[] errs = compileContext.getMessages(CompilerMessageCategory.ERROR);
        // Success needs a build that was not aborted and has no error messages in the context.
        // The errors count and warnings are not consulted, so a build with 0 errors and 5
        // warnings counts as a success.
        compileEvent.setSuccess(!aborted && errs.length == 0);
        // create snapshot
        final SnapshotService snapshotService = SnapshotService.getInstance();
        // The snapshot is taken after the success flag is set, from the task context alone, and is
        // stored alongside that flag.
        final FileSnapshot snapshot = snapshotService.createSnapshot(taskContext);
        compileEvent.setSnapshot(snapshot);
        // save event
        final EventStorage eventStore = EventStorage.getInstance();
        eventStore.appendEvent(compileEvent, consentCache.getLoginName());
      }
    } catch (Exception ex) {
      // Catching Exception here keeps a failure in any lookup, snapshot or storage step from
      // escaping compilationFinished; ErrorAdvice receives it instead.
      ErrorAdvice.handleError(ex);
    }
  }

  /**
   * Accepts only a ModuleCompileScope with exactly one affected module. For example, a scope with
   * two affected modules, or a scope of any other type, returns null, and compilationFinished then
   * stores nothing.
   */
  private Module getModule(CompileContext compileContext) {
    if (compileContext.getCompileScope() instanceof ModuleCompileScope scope
        && scope.getAffectedModules().length == 1
    ) {
      return scope.getAffectedModules()[0];
    } else {
      return null;
    }
  }
}
