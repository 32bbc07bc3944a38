package de.zenbeto.sls.subato.intellij.core.fides.event.model;

/**
 * Closes the session named by the event's session id; it carries no fields of its own.
 */
public class SessionEndEvent extends Event {

  @Override
  public String toString(boolean compact) {
    return "SessionEndEvent{}" + " extends " + super.toString(compact);
  }
}
