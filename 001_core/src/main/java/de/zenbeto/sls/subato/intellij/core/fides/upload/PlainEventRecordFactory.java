/*
 * Serializes the event to JSON and wraps it unencrypted in an EventRecord, using the constructor
 * without encryption metadata.
 */
package de.zenbeto.sls.subato.intellij.core.fides.upload;

import de.zenbeto.sls.subato.intellij.core.common.JsonService;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.Event;

public class PlainEventRecordFactory implements EventRecordFactory {

  @Override
  public EventRecord createRecord(Event event) {
    var json = JsonService.getInstance();
    var rawEvent = json.write(event);
    return new EventRecord(rawEvent);
  }
}
