/*
 * Records a submit event after a solution is submitted, but only while the user has given consent.
 * The event is created with the project's session id and stamped with the task's exercise and task
 * ids. It gets a file snapshot from SnapshotService and is appended to EventStorage under the
 * consenting login name.
 */
package de.zenbeto.sls.subato.intellij.core.fides.event.listener;

import com.intellij.openapi.diagnostic.Logger;

import de.zenbeto.sls.subato.intellij.core.api.dto.Solution;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.ConsentCache;
import de.zenbeto.sls.subato.intellij.core.api.service.SubmitListener;
import de.zenbeto.sls.subato.intellij.core.fides.event.EventStorage;
import de.zenbeto.sls.subato.intellij.core.fides.event.SessionManager;
import de.zenbeto.sls.subato.intellij.core.fides.event.SnapshotService;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.EventFactory;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileSnapshot;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.SubmitEvent;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;

public class CaptureSubmitListener implements SubmitListener {
  private static final Logger LOG = Logger.getInstance(CaptureSubmitListener.class);

  /**
   * There is no try/catch here, so an exception from any lookup, snapshot or storage call reaches
   * whoever calls afterSubmit.
   */
  @Override
  public void afterSubmit(Solution solution, SubatoTaskContext taskContext) {
    // have we got consent?
    final ConsentCache consentCache = ConsentCache.getInstance();
    // Without consent nothing is created or stored, so the session and snapshot lookups are
    // skipped as well.
    if (!consentCache.hasConsent()) {
      return;
    }

    LOG.debug("afterSubmit");
    // inject session
    final SessionManager sessionManager = taskContext.getModule().getProject().getService(SessionManager.class);
    // create event
    final EventFactory eventFactory = EventFactory.getInstance();
    final SubmitEvent submitEvent = eventFactory.create(SubmitEvent.class, sessionManager.getId());
    submitEvent.setExerciseId(taskContext.getState().getExerciseId());
    submitEvent.setTaskId(taskContext.getState().getTaskId());
    // create snapshot
    final SnapshotService snapshotService = SnapshotService.getInstance();
    final FileSnapshot snapshot = snapshotService.createSnapshot(taskContext);
    submitEvent.setSnapshot(snapshot);
    // save event
    final EventStorage eventStore = EventStorage.getInstance();
    // The login name comes from the same consent cache checked above, which ties the stored event
    // to the user who consented.
    eventStore.appendEvent(submitEvent, consentCache.getLoginName());
  }
}
