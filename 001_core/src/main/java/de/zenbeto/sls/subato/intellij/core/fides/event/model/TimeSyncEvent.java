package de.zenbeto.sls.subato.intellij.core.fides.event.model;

/**
 * The clock offset to the time server in milliseconds, as measured by TimeSyncScheduler.
 */
public class TimeSyncEvent extends Event {

  private Long offset;

  public Long getOffset() {
    return offset;
  }

  public void setOffset(Long offset) {
    this.offset = offset;
  }

  @Override
  public String toString(boolean compact) {
    return "TimeSyncEvent{" +
           "offset=" + offset +
           '}' + " extends " + super.toString(compact);
  }
}
