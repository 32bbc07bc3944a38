/*
 * Dialog for submitting a solution: it collects an optional free-text comment and, when the
 * options allow it, a late-submission flag. The constructor fills a GridBagLayout panel with three
 * rows: a collapsible comment area, the checkbox, and an explanatory label. It then sets the title
 * and button texts and calls init(), which takes that panel through createCenterPanel. After the
 * dialog closes, callers read the result through getComment and isLateSubmit, or through the
 * exposed components.
 */
package de.zenbeto.sls.subato.intellij.core.submit;

import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBTextArea;
import com.intellij.util.ui.JBUI;

import de.zenbeto.sls.subato.intellij.core.common.ui.CollapsiblePanel;
import de.zenbeto.sls.subato.intellij.core.project.task.SubatoTaskContext;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jetbrains.annotations.Nullable;

public class SubmitDialog extends DialogWrapper {

  /**
   * Created when the field is initialized, so it already exists when init() in the constructor
   * asks createCenterPanel for it.
   */
  private JPanel contentPanel = new JPanel(new GridBagLayout());
  private JCheckBox lateSubmitCheckBox;
  private JTextArea commentField;

  public SubmitDialog(SubatoTaskContext taskContext, SubmitDialogOptions options) {
    // Passing true lets this dialog act as the parent of further dialogs.
    super(true);

    contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    // Shows five rows and wraps at word boundaries; the scroll pane takes over once the text is
    // taller than that.
    commentField = new JBTextArea("");
    commentField.setRows(5);
    commentField.setWrapStyleWord(true);
    commentField.setLineWrap(true);
    JScrollPane commentScrollPane = ScrollPaneFactory.createScrollPane(commentField);

    CollapsiblePanel collapsiblePanel = new CollapsiblePanel("Kommentar", commentScrollPane);
    // Each time the panel notifies its listener, the window is packed again so its size follows
    // the panel's new preferred size.
    collapsiblePanel.addListener(() -> this.getPeer().getWindow().pack());

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    // Row 0 spans both columns and is the only row with vertical weight, so extra height from
    // resizing goes to the comment area.
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.weighty = 1;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.insets = JBUI.insetsTop(5);
    contentPanel.add(collapsiblePanel, gridBagConstraints);

    lateSubmitCheckBox = new JBCheckBox("Nachreichen");
    gridBagConstraints = new GridBagConstraints();
    // Row 1 holds only the checkbox, which grows horizontally but not vertically.
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.insets = JBUI.insetsTop(10);
    contentPanel.add(lateSubmitCheckBox, gridBagConstraints);

    JBLabel lateSubmitLabel = new JBLabel(
      "<html>Mit 'Nachreichen' kannst du deine Lösung bei technischen Problemen nachreichen.<br> " +
        "Aktiviere diese Option nur, wenn wir dich darum bitten. <br>" +
        "In der Regel werden keine verspäteten Lösungen akzeptiert.</html>"
    );
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.insets = JBUI.insetsTop(10);
    contentPanel.add(lateSubmitLabel, gridBagConstraints);

    // The checkbox and label are hidden together; a hidden checkbox stays unselected, so
    // isLateSubmit then returns false.
    lateSubmitLabel.setVisible(options.isShowLateSubmission());
    lateSubmitCheckBox.setVisible(options.isShowLateSubmission());

    setTitle("Abgeben: %s".formatted(taskContext.getState().getTaskInstance().task().name()));
    setOKButtonText("Abgeben");
    setCancelButtonText("Abbrechen");

    setResizable(true);

    // Must come last, because it builds the dialog from createCenterPanel and the title and button
    // texts set above.
    init();
  }

  @Override
  public @Nullable JComponent getPreferredFocusedComponent() {
    // Initial focus goes to the OK button instead of the comment field.
    return this.getButton(myOKAction);
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    return contentPanel;
  }

  public JTextArea getCommentField() {
    return commentField;
  }

  public String getComment() {
    return commentField.getText();
  }

  public JCheckBox getLateSubmitCheckBox() {
    return lateSubmitCheckBox;
  }

  public boolean isLateSubmit() {
    return lateSubmitCheckBox.isSelected();
  }

}
