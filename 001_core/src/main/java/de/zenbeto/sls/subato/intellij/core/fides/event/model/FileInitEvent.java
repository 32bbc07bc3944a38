package de.zenbeto.sls.subato.intellij.core.fides.event.model;

/**
 * The content of a task's template file when a session starts; the snapshot is null when the file is missing.
 */
public class FileInitEvent extends Event {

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
    return "FileInitEvent{" +
           "exerciseId=" + exerciseId +
           ", taskId=" + taskId +
           ", snapshot=" + snapshot +
           '}' + " extends " + super.toString(compact);
  }
}
