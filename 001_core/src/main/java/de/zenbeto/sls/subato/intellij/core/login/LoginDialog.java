package de.zenbeto.sls.subato.intellij.core.login;

import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.EventDispatcher;
import com.intellij.util.ui.JBUI;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The login form. It reports every user action to its LoginListeners and shows the LoginModel it
 * is given; it never closes itself on login, LoginController does that after a successful one.
 */
public class LoginDialog extends DialogWrapper {

  private final EventDispatcher<LoginListener> eventDispatcher = EventDispatcher.create(LoginListener.class);
  private final JPanel contentPanel;
  private final JLabel contextMessageLabel;
  private final JTextField usernameInput;
  private final JPasswordField passwordInput;
  private final JCheckBox rememberMeCheckBox;
  private final JButton consentButton;
  private final JLabel errorLabel;
  private final Action loginAction;

  /**
   * Username and remember-me last taken from a model, so refreshing keeps what the user typed.
   */
  private String shownUsername;
  private Boolean shownRememberMe;

  public LoginDialog(LoginModel model) {
    super(true);

    contentPanel = new JPanel(new GridBagLayout());
    contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    contextMessageLabel = new JBLabel();
    contentPanel.add(contextMessageLabel, constraints(0, 0, 2));

    contentPanel.add(new JBLabel("Benutzername:"), constraints(0, 1, 1));
    usernameInput = new JBTextField(20);
    contentPanel.add(usernameInput, constraints(1, 1, 1));

    contentPanel.add(new JBLabel("Passwort:"), constraints(0, 2, 1));
    passwordInput = new JPasswordField(20);
    contentPanel.add(passwordInput, constraints(1, 2, 1));

    rememberMeCheckBox = new JBCheckBox("Benutzernamen merken");
    contentPanel.add(rememberMeCheckBox, constraints(1, 3, 1));

    errorLabel = new JBLabel();
    errorLabel.setForeground(Color.RED);
    contentPanel.add(errorLabel, constraints(0, 4, 2));

    // Consent is given in the Subato profile, which the controller opens in the browser.
    consentButton = new JButton("Einwilligung erteilen");
    consentButton.addActionListener(e -> eventDispatcher.getMulticaster().consentRequested());
    contentPanel.add(consentButton, constraints(0, 5, 2));

    onChange(usernameInput, () -> eventDispatcher.getMulticaster().usernameChanged());
    onChange(passwordInput, () -> eventDispatcher.getMulticaster().passwordChanged());
    // Enter in the password field asks for a login, like the login button.
    passwordInput.addActionListener(e -> eventDispatcher.getMulticaster().loginRequested());

    loginAction = new DialogWrapperAction("Anmelden") {

      @Override
      protected void doAction(ActionEvent actionEvent) {
        eventDispatcher.getMulticaster().loginRequested();
      }
    };

    setTitle("Bei Subato anmelden");
    // Must run after the panel and actions are built, because init() asks for both.
    init();
    setLoginModel(model);
  }

  public void addListener(LoginListener listener) {
    eventDispatcher.addListener(listener);
  }

  /**
   * Shows the model. Username and remember-me are only written when the model's values changed,
   * so a refresh while the user types does not undo the typing. The fields are disabled while a
   * login runs.
   */
  public void setLoginModel(LoginModel model) {
    if (!Objects.equals(model.getUsername(), shownUsername)) {
      shownUsername = model.getUsername();
      usernameInput.setText(model.getUsername());
    }
    if (!Objects.equals(model.isRememberMe(), shownRememberMe)) {
      shownRememberMe = model.isRememberMe();
      rememberMeCheckBox.setSelected(model.isRememberMe());
    }
    contextMessageLabel.setText(html(model.getContextMessage()));
    contextMessageLabel.setVisible(model.getContextMessage() != null);
    errorLabel.setText(html(model.getLastRemoteError()));
    errorLabel.setVisible(model.getLastRemoteError() != null);

    boolean enabled = !model.isLoggingIn();
    usernameInput.setEnabled(enabled);
    passwordInput.setEnabled(enabled);
    rememberMeCheckBox.setEnabled(enabled);
    loginAction.setEnabled(enabled);

    // A shown or hidden message changes the needed size.
    Window window = getPeer().getWindow();
    if (window != null && window.isVisible()) {
      window.pack();
    }
  }

  public JTextField getUsernameInput() {
    return usernameInput;
  }

  public JPasswordField getPasswordInput() {
    return passwordInput;
  }

  public boolean isRememberMeSelected() {
    return rememberMeCheckBox.isSelected();
  }

  @Override
  public @Nullable JComponent getPreferredFocusedComponent() {
    // A remembered username lets the user start with the password.
    return usernameInput.getText().isEmpty() ? usernameInput : passwordInput;
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    return contentPanel;
  }

  /**
   * The login action keeps the dialog open; cancel closes it, so showAndGet returns false.
   */
  @NotNull
  @Override
  protected Action[] createActions() {
    Action cancelAction = new DialogWrapperAction("Abbrechen") {

      @Override
      protected void doAction(ActionEvent actionEvent) {
        close(CANCEL_EXIT_CODE);
      }
    };
    return new Action[]{loginAction, cancelAction};
  }

  private static GridBagConstraints constraints(int gridx, int gridy, int gridwidth) {
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = gridx == 0 ? 0 : 1;
    gridBagConstraints.gridx = gridx;
    gridBagConstraints.gridy = gridy;
    gridBagConstraints.gridwidth = gridwidth;
    gridBagConstraints.insets = JBUI.insets(5);
    return gridBagConstraints;
  }

  /**
   * Wraps long messages at a fixed width.
   */
  private static String html(String text) {
    return text == null ? "" : "<html><body style='width: 280px'>%s</body></html>".formatted(text);
  }

  private static void onChange(JTextField field, Runnable listener) {
    field.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        listener.run();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        listener.run();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        listener.run();
      }
    });
  }

}
