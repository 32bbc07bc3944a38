/*
 * Holds one submitted solution of a task, keyed by exercise and task id with the template file
 * snapshot; toString adds the base Event's text at the end.
 */
package de.zenbeto.sls.subato.intellij.core.fides.event.model;

/**
 * A submitted solution, with the template file as it was on disk after the submit.
 */
public class SubmitEvent extends Event {

  /**
   * This id and taskId are primitive longs, so each reads 0 until it is set.
   */
  private long exerciseId;
  private long taskId;
  private FileSnapshot snapshot;

  public long getExerciseId() {
    return exerciseId;
  }

  public void setExerciseId(long exerciseId) {
    this.exerciseId = exerciseId;
  }

  public long getTaskId() {
    return taskId;
  }

  public void setTaskId(long taskId) {
    this.taskId = taskId;
  }

  public FileSnapshot getSnapshot() {
    return snapshot;
  }

  public void setSnapshot(FileSnapshot snapshot) {
    this.snapshot = snapshot;
  }

  @Override
  public String toString(boolean compact) {
    // The compact flag only changes the Event part; the ids and the snapshot print in full either
    // way.
    return "SubmitEvent{" +
           "exerciseId=" + exerciseId +
           ", taskId=" + taskId +
           ", snapshot=" + snapshot +
           '}' + " extends " + super.toString(compact);
  }
}
