package de.zenbeto.sls.subato.intellij.core.api.http.auth;

/**
 * Thrown when the sign-in server rejects username or password
 */
public class InvalidCredentialsException extends RuntimeException {}
