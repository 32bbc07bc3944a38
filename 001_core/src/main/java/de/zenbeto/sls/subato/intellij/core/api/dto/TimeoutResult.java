/*
 * Result subtype tagged timeout that also carries a timeout value, set after construction.
 */
package de.zenbeto.sls.subato.intellij.core.api.dto;

public class TimeoutResult extends Result {

  private int timeout;

  public TimeoutResult() {
    super("timeout");
  }

  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }
}
