// Stand-in for com.intellij.ide.wizard.AbstractWizardStepEx: one page of an AbstractWizardEx, linked to others by step ids.
package com.intellij.ide.wizard;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JComponent;

public abstract class AbstractWizardStepEx {
    final List<Runnable> stateListeners = new CopyOnWriteArrayList<>();

    public AbstractWizardStepEx(String title) {
    }

    /** Called each time the step is shown. */
    public void _init() {
    }

    /** Tells the wizard to re-check {@link #isComplete()} (and the buttons). */
    public void fireStateChanged() {
        for (Runnable l : stateListeners) l.run();
    }

    public abstract JComponent getComponent();

    public abstract JComponent getPreferredFocusedComponent();

    public abstract Object getStepId();

    public abstract Object getNextStepId();

    public abstract Object getPreviousStepId();

    public abstract boolean isComplete();

    public abstract void commit(CommitType commitType) throws CommitStepException;

    /** How the step is left; the stand-in passes null (no constant is used by the plugin). */
    public enum CommitType {
    }
}
