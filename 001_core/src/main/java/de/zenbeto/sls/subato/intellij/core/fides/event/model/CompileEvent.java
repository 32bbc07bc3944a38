/*
 * Holds one build result of a task, tied to its exercise and task ids, with a file snapshot;
 * toString appends the text of the base Event.
 */
package de.zenbeto.sls.subato.intellij.core.fides.event.model;

/**
 * A finished build of one task module: success means no error messages.
 */
public class CompileEvent extends Event {

  private long exerciseId;
  private long taskId;
  /**
   * As a primitive, this is false until it is set, just as both ids are 0 until set.
   */
  private boolean success;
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

  public boolean isSuccess() {
    return success;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }

  public FileSnapshot getSnapshot() {
    return snapshot;
  }

  public void setSnapshot(FileSnapshot snapshot) {
    this.snapshot = snapshot;
  }

  @Override
  public String toString(boolean compact) {
    // The compact flag is only passed on to the Event part; the fields of this class are always
    // printed in full.
    return "CompileEvent{" +
           "exerciseId=" + exerciseId +
           ", taskId=" + taskId +
           ", success=" + success +
           ", snapshot=" + snapshot +
           '}' + " extends " + super.toString(compact);
  }
}
