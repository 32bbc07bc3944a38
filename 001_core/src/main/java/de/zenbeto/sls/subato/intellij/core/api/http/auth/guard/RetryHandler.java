package de.zenbeto.sls.subato.intellij.core.api.http.auth.guard;

/**
 * Resolves one kind of failure of AuthGuard's check, usually by asking the user.
 */
public interface RetryHandler {

  /**
   * Runs on the EDT. True makes AuthGuard run its check again, false cancels the action.
   */
  boolean shouldRetry();

  boolean canHandle(Exception ex);
}
