/*
 * Holds the inputs of one solution submission (exercise id, task id, solution file and submit
 * options) in a mutable object. Its chained setters each return the same instance, and plain
 * getters read the values back.
 */
package de.zenbeto.sls.subato.intellij.core.api.service;

public class SubmitSolutionRequest {

    /**
     * Until set, the ids stay 0 and the file and options stay null; nothing here checks that they
     * were set.
     */
    private long exerciseId;
    private long taskId;
    private SolutionFile file;
    private SubmitOptions options;

    public SubmitSolutionRequest setExerciseId(long exerciseId) {
        this.exerciseId = exerciseId;
        return this;
    }

    public SubmitSolutionRequest setTaskId(long taskId) {
        this.taskId = taskId;
        return this;
    }

    public SubmitSolutionRequest setFile(SolutionFile file) {
        this.file = file;
        return this;
    }

    public SubmitSolutionRequest setOptions(SubmitOptions options) {
        this.options = options;
        return this;
    }

    public long getExerciseId() {
        return exerciseId;
    }

    public long getTaskId() {
        return taskId;
    }

    public SolutionFile getFile() {
        return file;
    }

    public SubmitOptions getOptions() {
        return options;
    }
}
