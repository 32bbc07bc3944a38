// Stand-in for com.intellij.ide.wizard.AbstractWizardEx: a dialog stepping through AbstractWizardStepEx pages.
package com.intellij.ide.wizard;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Previous / Next (Finish on the last step) / Cancel. Previous, Next and Finish commit the step
 * (commit type null), then go to the step whose id is {@code getPreviousStepId()} /
 * {@code getNextStepId()}, or close with OK; a CommitStepException keeps the step and shows its message.
 */
public class AbstractWizardEx extends DialogWrapper {
    private final List<AbstractWizardStepEx> steps;
    private final JPanel stepPanel = new JPanel(new BorderLayout());
    private final JLabel error = new JLabel(" ");
    private final JButton helpButton = new JButton("Help");
    private final Action previous;
    private final Action next;
    private final Action cancel;
    private int current = -1;

    public AbstractWizardEx(String title, Project project, List<? extends AbstractWizardStepEx> steps) {
        // Ignores the project, while the platform's wizard passes it on to its dialog.
        super(true);
        this.steps = new ArrayList<>(steps);
        previous = new DialogWrapperAction("Zurück") {
            @Override
            protected void doAction(ActionEvent e) {
                go(false);
            }
        };
        next = new DialogWrapperAction("Weiter") {
            @Override
            protected void doAction(ActionEvent e) {
                if (isLast()) finish();
                else go(true);
            }
        };
        cancel = new DialogWrapperAction("Abbrechen") {
            @Override
            protected void doAction(ActionEvent e) {
                doCancelAction();
            }
        };
        for (AbstractWizardStepEx step : this.steps)
            step.stateListeners.add(() -> SwingUtilities.invokeLater(this::updateButtons));
        setTitle(title);
        init();
        if (!this.steps.isEmpty()) showStep(0);
    }

    public JButton getHelpButton() {
        return helpButton;
    }

    protected String getHelpID() {
        return null;
    }

    @Override
    protected JComponent createCenterPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 6));
        stepPanel.setPreferredSize(new Dimension(520, 260));
        panel.add(stepPanel, BorderLayout.CENTER);
        error.setForeground(new Color(0xC0392B));
        JPanel south = new JPanel(new BorderLayout());
        south.add(helpButton, BorderLayout.WEST);
        south.add(error, BorderLayout.CENTER);
        panel.add(south, BorderLayout.SOUTH);
        return panel;
    }

    @Override
    protected Action[] createActions() {
        return new Action[]{previous, next, cancel};
    }

    @Override
    public JComponent getPreferredFocusedComponent() {
        return current < 0 ? null : steps.get(current).getPreferredFocusedComponent();
    }

    private void go(boolean forward) {
        AbstractWizardStepEx step = steps.get(current);
        if (!commit(step)) return;
        int target = indexOf(forward ? step.getNextStepId() : step.getPreviousStepId());
        if (target >= 0) showStep(target);
    }

    private void finish() {
        if (commit(steps.get(current))) close(OK_EXIT_CODE);
    }

    private boolean commit(AbstractWizardStepEx step) {
        try {
            // The platform's wizard passes CommitType.Prev, Next or Finish here by direction; this
            // stub's enum has no constants.
            step.commit(null);
            error.setText(" ");
            return true;
        } catch (CommitStepException e) {
            error.setText(e.getMessage());
            return false;
        }
    }

    private void showStep(int index) {
        current = index;
        AbstractWizardStepEx step = steps.get(index);
        step._init();
        JComponent component = step.getComponent();
        stepPanel.removeAll();
        if (component != null) stepPanel.add(component, BorderLayout.CENTER);
        stepPanel.revalidate();
        stepPanel.repaint();
        updateButtons();
        JComponent focus = step.getPreferredFocusedComponent();
        if (focus != null) SwingUtilities.invokeLater(focus::requestFocusInWindow);
    }

    private void updateButtons() {
        if (current < 0) return;
        AbstractWizardStepEx step = steps.get(current);
        previous.setEnabled(indexOf(step.getPreviousStepId()) >= 0);
        next.putValue(Action.NAME, isLast() ? "Fertigstellen" : "Weiter");
        next.setEnabled(step.isComplete());
    }

    private boolean isLast() {
        return indexOf(steps.get(current).getNextStepId()) < 0;
    }

    private int indexOf(Object stepId) {
        if (stepId == null) return -1;
        for (int i = 0; i < steps.size(); i++) if (stepId.equals(steps.get(i).getStepId())) return i;
        return -1;
    }
}
