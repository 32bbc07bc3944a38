/*
 * Result subtype that passes the tag pending to the Result constructor.
 */
package de.zenbeto.sls.subato.intellij.core.api.dto;

public class PendingResult extends Result {

  public PendingResult() {
    super("pending");
  }

}
