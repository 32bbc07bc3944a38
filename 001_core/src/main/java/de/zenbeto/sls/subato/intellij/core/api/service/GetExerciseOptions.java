package de.zenbeto.sls.subato.intellij.core.api.service;

/**
 * Options for loading one exercise. The setter returns this so calls can be chained.
 */
public class GetExerciseOptions {

    private boolean includeTaskInstances;

    public GetExerciseOptions includeTaskInstances(boolean includeTaskInstances) {
        this.includeTaskInstances = includeTaskInstances;
        return this;
    }

    public boolean includeTaskInstances() {
        return includeTaskInstances;
    }
}
