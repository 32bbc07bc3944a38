// Stand-in for com.intellij.ide.wizard.NewProjectWizardChainStep: steps chained one after another (UI and setup in order).
package com.intellij.ide.wizard;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * The platform's chain has its own setupUI and setupProject; this one has neither, so UIWizardUtil
 * walks steps() to reach each step in order.
 */
public final class NewProjectWizardChainStep<S extends NewProjectWizardStep> implements NewProjectWizardStep {
    public static final Companion Companion = new Companion();

    private final List<NewProjectWizardStep> steps;
    private final S last;

    private NewProjectWizardChainStep(List<NewProjectWizardStep> before, S last) {
        this.steps = new ArrayList<>(before);
        this.steps.add(last);
        this.last = last;
    }

    /** A chain with one more step, created from the current last step. */
    public <NS extends NewProjectWizardStep> NewProjectWizardChainStep<NS> nextStep(Function1<? super S, ? extends NS> create) {
        return new NewProjectWizardChainStep<>(steps, create.invoke(last));
    }

    List<NewProjectWizardStep> steps() {
        return List.copyOf(steps);
    }

    public static final class Companion {
        private Companion() {
        }

        public <P extends NewProjectWizardStep, S extends NewProjectWizardStep> NewProjectWizardChainStep<S> nextStep(
                P parent, Function1<? super P, ? extends S> create) {
            return new NewProjectWizardChainStep<>(List.of(parent), create.invoke(parent));
        }
    }
}
