/*
 * Base of the test case outcomes that Jackson reads by their status. Each subclass passes its own
 * fixed status string to the constructor, so the field always holds the same name that selected
 * that subclass when reading.
 */
package de.zenbeto.sls.subato.intellij.core.api.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Outcome of one test case. The JSON property status picks the subclass, e.g.
 * {"status":"failure","message":"..","details":".."}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "status")
@JsonSubTypes({
    // Each name here must match the string its subclass passes to super. A status missing from
    // this list has no subtype to map to, so reading that result fails.
    @JsonSubTypes.Type(value = SuccessResult.class, name = "success"),
    @JsonSubTypes.Type(value = FailureResult.class, name = "failure"),
    @JsonSubTypes.Type(value = ErrorResult.class, name = "error"),
    @JsonSubTypes.Type(value = TimeoutResult.class, name = "timeout"),
    @JsonSubTypes.Type(value = PendingResult.class, name = "pending"),
    @JsonSubTypes.Type(value = StartedResult.class, name = "started")
})
public abstract class Result {

  // Final, and set only through the subclass constructors. With EXISTING_PROPERTY, Jackson adds no
  // type property of its own when writing and writes status through getStatus.
  private final String status;

  protected Result(String status) {
    this.status = status;
  }

  public String getStatus() {
    return status;
  }

}
