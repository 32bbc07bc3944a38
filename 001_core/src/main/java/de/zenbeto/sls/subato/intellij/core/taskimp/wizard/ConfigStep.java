/*
 * Shows a read-only summary of the import the wizard is about to run, as the second step after
 * UrlStep. It reads the exercise, task and language from the shared ImportRequest, which
 * UrlStep.commit fills in. The step writes nothing back and always counts as complete, and
 * getNextStepId returns null, so it is the wizard's last step.
 */
package de.zenbeto.sls.subato.intellij.core.taskimp.wizard;

import com.intellij.ide.wizard.AbstractWizardStepEx;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.JBUI;

import de.zenbeto.sls.subato.intellij.core.taskimp.ImportRequest;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ConfigStep extends AbstractWizardStepEx {

  private JPanel panel;
  /**
   * Shared with UrlStep and ImportWizard. Its exercise and task instance must already be set when
   * _init runs, or building the labels fails.
   */
  private ImportRequest data;

  public ConfigStep(ImportRequest data) {
    super(null);
    this.data = data;
  }

  @Override
  public void _init() {
    // The panel is built here and not in the constructor, because the request holds no data until
    // UrlStep.commit has run. getComponent returns null until _init has been called.
    panel = new JPanel(new GridBagLayout());
    panel.setBorder(JBUI.Borders.empty(10));

    // For example, an exercise named Arrays with ID 12 is shown as "Arrays (ID 12)". The task line
    // below uses the same format.
    String exerciseName = "%s (ID %s)".formatted(
      data.getExercise().getName(), data.getExercise().getId()
    );
    addField("Übung:", new JBLabel(exerciseName));

    String taskName = "%s (ID %s)".formatted(
      data.getTaskInstance().getTask().name(), data.getTaskInstance().getTask().id()
    );
    addField("Aufgabe:", new JBLabel(taskName));

    String language = data.getTaskInstance().getTask().language().name();
    addField("Sprache:", new JBLabel(language));
  }

  /**
   * Puts the caption in column 0, anchored left with 10 px of space before the field, and the
   * field in column 1. The field's weightx of 1 gives it all the extra width. Both get a 5 px
   * bottom inset, which spaces the rows apart.
   */
  private void addField(@NlsContexts.Label String labelText, JComponent field) {
    JBLabel label = new JBLabel(labelText);
    label.setLabelFor(field);
    label.setVerticalAlignment(SwingConstants.TOP);

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = JBUI.insets(0, 0, 5, 10);
    panel.add(label, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.insets = JBUI.insetsBottom(5);
    panel.add(field, gridBagConstraints);
  }

  @Override
  public @NotNull Object getStepId() {
    // This ID is the one UrlStep names as its next step, and getPreviousStepId points back to
    // UrlStep's ID, "First".
    return "Second";
  }

  @Override
  public @Nullable Object getNextStepId() {
    return null;
  }

  @Override
  public @Nullable Object getPreviousStepId() {
    return "First";
  }

  @Override
  public boolean isComplete() {
    return true;
  }

  /**
   * Left empty because this step only displays what is already in the request.
   */
  @Override
  public void commit(CommitType commitType) {

  }

  @Override
  public JComponent getComponent() {
    return panel;
  }

  @Override
  public @Nullable JComponent getPreferredFocusedComponent() {
    return null;
  }

}
