/*
 * Strategy for turning an Event into an EventRecord, implemented by a plain factory and an
 * encrypting factory.
 */
package de.zenbeto.sls.subato.intellij.core.fides.upload;

import de.zenbeto.sls.subato.intellij.core.fides.event.model.Event;

public interface EventRecordFactory {

  EventRecord createRecord(Event event);
}
