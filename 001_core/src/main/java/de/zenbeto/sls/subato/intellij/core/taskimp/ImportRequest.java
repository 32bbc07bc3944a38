/*
 * Mutable holder pairing the exercise and task instance chosen for one import; setters return this
 * for chaining, and the import manager reads both values, so both must be set before it runs.
 */
package de.zenbeto.sls.subato.intellij.core.taskimp;

import de.zenbeto.sls.subato.intellij.core.api.dto.Exercise;
import de.zenbeto.sls.subato.intellij.core.api.dto.TaskInstance;

public class ImportRequest {
    private Exercise exercise;
    private TaskInstance taskInstance;

    public ImportRequest setExercise(Exercise exercise) {
        this.exercise = exercise;
        return this;
    }

    public ImportRequest setTaskInstance(TaskInstance taskInstance) {
        this.taskInstance = taskInstance;
        return this;
    }

    public TaskInstance getTaskInstance() {
        return taskInstance;
    }

    public Exercise getExercise() {
        return exercise;
    }
}
