/*
 * Contract for an application-wide service holding events per login name: count them, read up to a
 * limit, delete a given list, append one; getInstance resolves the registered implementation.
 */
package de.zenbeto.sls.subato.intellij.core.fides.event;

import com.intellij.openapi.application.ApplicationManager;

import de.zenbeto.sls.subato.intellij.core.fides.event.model.Event;

import java.util.List;

public interface EventStorage {
	static EventStorage getInstance() {
		return ApplicationManager.getApplication().getService(EventStorage.class);
	}

	long getEventsCount(String loginName);

	List<Event> getEvents(long limit, String loginName);

	void deleteEvents(List<Event> events);

	void appendEvent(Event event, String loginName);
}
