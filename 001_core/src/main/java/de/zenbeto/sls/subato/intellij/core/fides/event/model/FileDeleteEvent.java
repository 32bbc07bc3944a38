/*
 * Event subtype written with type "fileDelete" that adds an exercise id and task id; both are
 * primitive longs, so they read 0 until set, and toString lists them before the base fields.
 */
package de.zenbeto.sls.subato.intellij.core.fides.event.model;

public class FileDeleteEvent extends Event {

  private long exerciseId;
  private long taskId;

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

  @Override
  public String toString(boolean compact) {
    return "FileDeleteEvent{" +
           "exerciseId=" + exerciseId +
           ", taskId=" + taskId +
           '}' + " extends " + super.toString(compact);
  }
}
