/*
 * Result subtype that passes the tag started to the Result constructor.
 */
package de.zenbeto.sls.subato.intellij.core.api.dto;

public class StartedResult extends Result {

  public StartedResult() {
    super("started");
  }

}
