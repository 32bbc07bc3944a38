/*
 * Result subtype that passes the tag success to the Result constructor.
 */
package de.zenbeto.sls.subato.intellij.core.api.dto;

public class SuccessResult extends Result {

  public SuccessResult() {
    super("success");
  }

}
