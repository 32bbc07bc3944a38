package de.zenbeto.sls.subato.intellij.core.api.dto;

/**
 * An exception the tested code threw: message is its short text, details the stack trace.
 */
public class ErrorResult extends Result {

  private String message;
  private String details;

  public ErrorResult() {
    super("error");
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
