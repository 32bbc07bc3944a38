package de.zenbeto.sls.subato.intellij.core.api.http.auth;

/**
 * Thrown when the password was changed after the local pseudonym was stored
 */
public class SessionExpiredException extends RuntimeException {}
