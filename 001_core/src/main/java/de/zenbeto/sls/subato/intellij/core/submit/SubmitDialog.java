/*
 * Dialog that collects the submission comment and an optional late-submission flag. The
 * constructor builds the panel and then calls init, which makes DialogWrapper fetch the panel
 * through createCenterPanel. After showAndGet, the caller reads the results through getComment and
 * isLateSubmit.
 */
package de.zenbeto.sls.subato.intellij.core.submit;

import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBTextArea;
import com.intellij.util.ui.JBUI;

import de.zenbeto.sls.subato.intellij.core.common.ui.CollapsiblePanel;
import de.zenbeto.sls.subato.intellij.core.project.SubatoTaskContext;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jetbrains.annotations.Nullable;

/**
 * A dialog that provides a way to ask for a submission comment and for other submission options.<br>
 */
public class SubmitDialog extends DialogWrapper {

  private JPanel contentPanel;
  private JCheckBox lateSubmitCheckBox;
  private JTextArea commentField;

  public SubmitDialog(SubatoTaskContext taskContext, SubmitDialogOptions options) {
    super(true);

    contentPanel = new JPanel(new GridBagLayout());
    contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    // Five visible rows with word wrapping keep long comments readable without horizontal
    // scrolling.
    commentField = new JBTextArea("");
    commentField.setRows(5);
    commentField.setWrapStyleWord(true);
    commentField.setLineWrap(true);

    JScrollPane commentScrollPane = ScrollPaneFactory.createScrollPane(commentField);

    CollapsiblePanel collapsiblePanel = new CollapsiblePanel("Kommentar", commentScrollPane);
    // Repacking the window on every expand or collapse makes the dialog grow and shrink with the
    // comment area.
    collapsiblePanel.addListener(() -> getPeer().getWindow().pack());

    GridBagConstraints gridBagConstraints;

    gridBagConstraints = new GridBagConstraints();
    // Row 0 spans both columns and takes all spare space in both directions, so resizing the
    // dialog enlarges the comment area.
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
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.insets = JBUI.insetsTop(10);
    contentPanel.add(lateSubmitCheckBox, gridBagConstraints);

    // hint below the checkbox
    JBLabel lateSubmitLabel = new JBLabel("""
        <html>Mit 'Nachreichen' kannst du deine Lösung bei technischen Problemen nachreichen.<br> Aktiviere diese Option nur, wenn wir dich darum bitten. <br>In der Regel werden keine verspäteten Lösungen akzeptiert.</html>""");

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.insets = JBUI.insetsTop(10);
    contentPanel.add(lateSubmitLabel, gridBagConstraints);

    // The checkbox and its hint share one flag. With default options both stay hidden, and the
    // hidden checkbox stays unselected, so isLateSubmit returns false.
    lateSubmitLabel.setVisible(options.isShowLateSubmission());
    lateSubmitCheckBox.setVisible(options.isShowLateSubmission());

    setTitle("Abgeben: %s".formatted(taskContext.getState().getTaskName()));
    setOKButtonText("Abgeben");
    setCancelButtonText("Abbrechen");

    setResizable(true);

    // init must come last because it pulls contentPanel through createCenterPanel, so every field
    // above must already be set.
    init();
  }

  @Override
  public @Nullable JComponent getPreferredFocusedComponent() {
    // Initial focus goes to the OK button rather than to the comment field.
    return getButton(myOKAction);
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    return contentPanel;
  }

  public JTextArea getCommentField() {
    return commentField;
  }

  public String getComment() {
    // Returns the raw text, which may be empty, and does no trimming.
    return commentField.getText();
  }

  public JCheckBox getLateSubmitCheckBox() {
    return lateSubmitCheckBox;
  }

  public boolean isLateSubmit() {
    // Reads the checkbox when called, so after the dialog closes it reflects the user's last
    // choice.
    return lateSubmitCheckBox.isSelected();
  }

}
