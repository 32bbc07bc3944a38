/*
 * Event subtype written with type "run" that records the exercise and task ids, whether the run
 * was a debug or test run, and its exit code. All fields are primitives, so unset ids and exit
 * code read 0 and the flags read false.
 */
package de.zenbeto.sls.subato.intellij.core.fides.event.model;

public class RunEvent extends Event {

  private long exerciseId;
  private long taskId;
  /**
   * Jackson derives the property names "debug" and "test" from the isDebug/setDebug and
   * isTest/setTest accessors, not from these field names.
   */
  private boolean isDebug;
  private boolean isTest;
  private int exitCode;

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

  public int getExitCode() {
    return exitCode;
  }

  public boolean isDebug() {
    return isDebug;
  }

  public void setDebug(boolean debug) {
    isDebug = debug;
  }

  public boolean isTest() {
    return isTest;
  }

  public void setTest(boolean test) {
    isTest = test;
  }

  public void setExitCode(int exitCode) {
    this.exitCode = exitCode;
  }

  @Override
  public String toString(boolean compact) {
    return "RunEvent{" +
           "exerciseId=" + exerciseId +
           ", taskId=" + taskId +
           ", isDebug=" + isDebug +
           ", isTest=" + isTest +
           ", exitCode=" + exitCode +
           '}'+ " extends " + super.toString(compact);
  }
}
