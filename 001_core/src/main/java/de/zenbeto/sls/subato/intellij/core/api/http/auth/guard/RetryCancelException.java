package de.zenbeto.sls.subato.intellij.core.api.http.auth.guard;

/**
 * Thrown by AuthGuard when a handler declines to retry, e.g. the user closed the login dialog.
 */
public class RetryCancelException extends RuntimeException {}
