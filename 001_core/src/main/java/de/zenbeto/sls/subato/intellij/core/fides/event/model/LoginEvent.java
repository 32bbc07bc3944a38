/*
 * Event subtype written with type "login" that carries the user's pseudonyms; the constructor
 * creates an empty mutable list, and callers fill it through the getter since there is no setter.
 */
package de.zenbeto.sls.subato.intellij.core.fides.event.model;

import java.util.ArrayList;
import java.util.List;

public class LoginEvent extends Event {

  private List<String> pseudonyms;

  public LoginEvent() {
    pseudonyms = new ArrayList<>();
  }

  public List<String> getPseudonyms() {
    return pseudonyms;
  }

  @Override
  public String toString(boolean compact) {
    return "LoginEvent{" +
           "pseudonyms=" + pseudonyms +
           '}' + " extends " + super.toString(compact);
  }
}
