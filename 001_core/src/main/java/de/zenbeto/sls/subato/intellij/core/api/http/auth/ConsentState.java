package de.zenbeto.sls.subato.intellij.core.api.http.auth;

/**
 * Consent to data collection given by the named user. Stored as JSON by ConsentStateService.
 */
public record ConsentState(String loginName) {
}
