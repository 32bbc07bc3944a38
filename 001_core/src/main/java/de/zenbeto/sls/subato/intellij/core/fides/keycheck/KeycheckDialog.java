package de.zenbeto.sls.subato.intellij.core.fides.keycheck;

import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.JBUI;

import de.zenbeto.sls.subato.intellij.core.common.config.Config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the research data backend, whether encryption is on and the SHA-256 of the public key, so
 * the user can compare it with the published one.
 */
public class KeycheckDialog extends DialogWrapper {

  private final JPanel contentPanel;

  public KeycheckDialog(Config.FidesConfig fidesConfig, String checksum) {
    super(true);

    contentPanel = new JPanel(new GridBagLayout());
    contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    contentPanel.add(new JBLabel("Forschungsdatenbackend:"), constraints(0, 0));
    contentPanel.add(new JBLabel(fidesConfig.backendUrl()), constraints(1, 0));

    contentPanel.add(new JBLabel("Verschl\u00fcsselung:"), constraints(0, 1));
    contentPanel.add(new JBLabel(fidesConfig.encryptionEnabled() ? "aktiviert" : "deaktiviert"), constraints(1, 1));

    contentPanel.add(new JBLabel("Schl\u00fcssel (SHA-256):"), constraints(0, 2));
    // A read-only field, so the checksum can be selected and copied.
    JBTextField checksumField = new JBTextField(checksum);
    checksumField.setEditable(false);
    checksumField.setColumns(48);
    contentPanel.add(checksumField, constraints(1, 2));

    setTitle("Schl\u00fcsselpr\u00fcfung");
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

  private static GridBagConstraints constraints(int gridx, int gridy) {
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = gridx == 0 ? 0 : 1;
    gridBagConstraints.gridx = gridx;
    gridBagConstraints.gridy = gridy;
    gridBagConstraints.insets = JBUI.insets(5);
    return gridBagConstraints;
  }
}
