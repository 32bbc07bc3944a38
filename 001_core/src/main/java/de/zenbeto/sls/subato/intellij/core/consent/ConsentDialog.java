/*
 * Non-modal dialog that shows a consent notice as HTML in an embedded browser below an info
 * banner, and reports the user's choice to registered ConsentListeners. The dialog does not close
 * itself: the agree button fires onAgree, while the later button, Escape and the window close
 * button fire onReject, so a listener must close it. Links clicked in the notice open externally
 * through the attached load handler.
 */
package de.zenbeto.sls.subato.intellij.core.consent;

import com.intellij.codeInsight.hint.HintUtil;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.ui.jcef.JBCefBrowser;
import com.intellij.ui.jcef.JBCefClient;
import com.intellij.util.EventDispatcher;

import de.zenbeto.sls.subato.intellij.core.common.ui.BrowserLauncherCefLoadHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class ConsentDialog extends DialogWrapper {

  /**
   * Fans each call out to every listener added through addListener; with no listeners, the buttons
   * and Escape do nothing.
   */
  private final EventDispatcher<ConsentListener> eventDispatcher
      = EventDispatcher.create(ConsentListener.class);
  private final JBCefBrowser browser;
  private final JComponent browserComponent;
  private final JPanel panel;

  public ConsentDialog(String consentBodyHtml) {
    super(true);
    // Non-modal, so show() returns at once and the IDE stays usable while the notice is open.
    setModal(false);

    panel = new JPanel(new BorderLayout());

    EditorNotificationPanel notificationPanel = new EditorNotificationPanel(
        HintUtil.INFORMATION_COLOR_KEY,
        EditorNotificationPanel.Status.Info
    );
    notificationPanel.setText(
        "Bevor es weitergeht, m\u00F6chten wir dich noch um einen Gefallen bitten.");
    panel.add(notificationPanel, BorderLayout.NORTH);

    browser = new JBCefBrowser();
    browserComponent = browser.getComponent();
    JBCefClient browserClient = browser.getJBCefClient();
    // Attached before the first loadHTML so the very first page load already gets link
    // interception.
    browserClient.addLoadHandler(
        new BrowserLauncherCefLoadHandler(browser),
        browser.getCefBrowser()
    );
    browserComponent.setPreferredSize(new Dimension(1000, 800));

    setConsentBodyHtml(consentBodyHtml);

    panel.add(browser.getComponent(), BorderLayout.CENTER);

    setTitle("Einwilligung in die Verarbeitung von Daten zu Forschungszwecken");
    // Must come last, after the panel and browser exist, because init() builds the dialog through
    // createCenterPanel and createActions.
    init();
  }

  /**
   * Loads the given HTML into the browser.
   */
  public void setConsentBodyHtml(String consentBodyHtml) {
    browser.loadHTML(consentBodyHtml);
    browserComponent.setVisible(true);
  }

  /**
   * Does not call super, so the dialog stays open until a listener closes it.
   */
  @Override
  public void doCancelAction() {
    // Intercept the user hitting the Escape key on the keyboard or
    // the user clicking on the close button on the (top right) of the dialog
    eventDispatcher.getMulticaster().onReject();
  }

  /**
   * Adds a consent listener to this dialog.
   */
  public void addListener(ConsentListener listener) {
    eventDispatcher.addListener(listener);
  }

  /**
   * Returns the panel to show in the center of the dialog.
   */
  @Override
  protected JComponent createCenterPanel() {
    return panel;
  }


  /**
   * Returns actions for the dialog.
   */
  @NotNull
  @Override
  protected Action[] createActions() {
    // Only notifies listeners; closing the dialog is left to them.
    Action yesAction = new DialogWrapperAction("Zustimmen") {

      @Override
      protected void doAction(ActionEvent actionEvent) {
        eventDispatcher.getMulticaster().onAgree();
      }
    };

    Action laterAction = new DialogWrapperAction("Sp\u00E4ter vielleicht") {

      @Override
      protected void doAction(ActionEvent actionEvent) {
        eventDispatcher.getMulticaster().onReject();
      }
    };

    // The agree action comes first in the button order.
    return new Action[]{yesAction, laterAction};
  }
}
