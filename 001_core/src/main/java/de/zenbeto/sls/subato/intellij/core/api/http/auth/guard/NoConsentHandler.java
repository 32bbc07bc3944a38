package de.zenbeto.sls.subato.intellij.core.api.http.auth.guard;

import com.intellij.openapi.ui.Messages;

import de.zenbeto.sls.subato.intellij.core.login.NoConsentException;

public class NoConsentHandler implements RetryHandler {

  /**
   * Consent is given in the Subato profile, not here, so the action is cancelled after the hint.
   */
  @Override
  public boolean shouldRetry() {
    Messages.showInfoMessage(
        "Du musst uns eine Einwilligung in die Erfassung der Daten geben, damit du das Plugin benutzen kannst.",
        "Einwilligung erforderlich");
    return false;
  }

  @Override
  public boolean canHandle(Exception ex) {
    return ex instanceof NoConsentException;
  }
}
