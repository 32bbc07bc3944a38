/*
 * Builds a read-only dialog that shows one user's stored pseudonyms in a scrolling list under a
 * heading, with the last update time below the list when one is known. The constructor fills
 * contentPanel before calling init(), and createCenterPanel hands that same panel to
 * DialogWrapper.
 */
package de.zenbeto.sls.subato.intellij.core.fides.pseudonym;

import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBList;

import java.awt.BorderLayout;
import java.time.format.DateTimeFormatter;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.NotNull;

/**
 * Lists the pseudonyms under which the user's research data is stored, oldest first, and when they
 * were last updated. A null state shows an empty list.
 */
public class PseudonymInfoDialog extends DialogWrapper {

  /**
   * Two-digit day and month, a four-digit year, then hour and minute on a 24-hour clock, for
   * example 09:05; seconds are not shown.
   */
  private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");

  private final JPanel contentPanel;

  public PseudonymInfoDialog(PseudonymState pseudonymState) {
    super(true);

    contentPanel = new JPanel(new BorderLayout(5, 5));
    contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    contentPanel.add(new JBLabel("Deine Pseudonyme (das neueste zuletzt):"), BorderLayout.NORTH);

    JBList<String> pseudonymList = new JBList<>();
    pseudonymList.setEmptyText("Keine Pseudonyme vorhanden");
    // The list is copied into an array when the dialog is built, so later changes to the state do
    // not appear in an open dialog.
    pseudonymList.setListData((pseudonymState == null ? List.<String>of() : pseudonymState.getPseudonyms()).toArray(new String[0]));
    contentPanel.add(new JScrollPane(pseudonymList), BorderLayout.CENTER);

    // Without an update time, no footer label is added and the south area stays empty.
    if (pseudonymState != null && pseudonymState.getLastUpdate() != null) {
      contentPanel.add(new JBLabel("Zuletzt aktualisiert: %s".formatted(DATE_FORMAT.format(pseudonymState.getLastUpdate()))), BorderLayout.SOUTH);
    }

    setTitle("Pseudonyme");
    // Must come after contentPanel is assigned, because DialogWrapper asks createCenterPanel for
    // the panel during init().
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    return contentPanel;
  }

  /**
   * Only an OK button, the dialog just informs.
   */
  @NotNull
  @Override
  protected Action[] createActions() {
    return new Action[]{myOKAction};
  }
}
