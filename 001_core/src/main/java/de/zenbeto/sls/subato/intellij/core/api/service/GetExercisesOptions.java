package de.zenbeto.sls.subato.intellij.core.api.service;

/**
 * Options for loading the exercises of a course. Setters return this so calls can be chained; all
 * options start false.
 */
public class GetExercisesOptions {

    private boolean includeTaskInstances;
    private boolean onlySupported;
    private boolean removeEmpty;

    public GetExercisesOptions includeTaskInstances(boolean includeTaskInstances) {
        this.includeTaskInstances = includeTaskInstances;
        return this;
    }

    public GetExercisesOptions onlySupported(boolean onlySupported) {
        this.onlySupported = onlySupported;
        return this;
    }

    public GetExercisesOptions removeEmpty(boolean removeEmpty) {
        this.removeEmpty = removeEmpty;
        return this;
    }

    public boolean includeTaskInstances() {
        return includeTaskInstances;
    }

    public boolean onlySupported() {
        return onlySupported;
    }

    public boolean removeEmpty() {
        return removeEmpty;
    }
}
