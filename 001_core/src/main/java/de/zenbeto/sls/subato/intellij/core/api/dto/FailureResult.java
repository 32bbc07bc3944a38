package de.zenbeto.sls.subato.intellij.core.api.dto;

/**
 * A test assertion that did not hold: message is its short text, details the stack trace.
 */
public class FailureResult extends Result {

  private String message;
  private String details;

  public FailureResult() {
    super("failure");
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getDetails() {
    return details;
  }

  public void setDetails(String details) {
    this.details = details;
  }
}
