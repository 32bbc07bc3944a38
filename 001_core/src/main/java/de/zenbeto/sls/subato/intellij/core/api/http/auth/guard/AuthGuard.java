/*
 * Checks the current login and refreshes it, recovering from failures through a list of retry
 * handlers. The static entry points build a guard with session-expired, unauthorized and
 * no-consent handlers, and performCheck refreshes through AuthService only when already
 * authenticated before returning its context. When an exception occurs, the first handler that
 * accepts it is asked on the EDT whether to retry. A yes re-runs the whole check, a no throws
 * RetryCancelException, and exceptions no handler accepts are rethrown unchanged.
 */
package de.zenbeto.sls.subato.intellij.core.api.http.auth.guard;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthContext;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.AuthService;
import de.zenbeto.sls.subato.intellij.core.common.util.ThreadingUtil;

import java.util.List;

@Service
public final class AuthGuard {
  /**
   * Consulted in list order; with the no-argument constructor it is empty, so every failure in
   * performCheck is rethrown.
   */
  private final List<RetryHandler> retryHandlers;

  public static AuthGuard getInstance() {
    return ApplicationManager.getApplication().getService(AuthGuard.class);
  }

  public AuthGuard() {
    this(List.of());
  }

  public AuthGuard(List<RetryHandler> retryHandlers) {
    this.retryHandlers = retryHandlers;
  }

  /**
   * Same as ensureAuthenticatedWithConsent(): refreshes only an expired token.
   */
  public AuthContext refreshAuthenticationIfRequired() {
    // Delegates to the static method, so a fresh guard with the default handlers is used rather
    // than this instance's list.
    return ensureAuthenticatedWithConsent();
  }

  public static AuthContext ensureAuthenticatedWithConsent() {
    return ensureAuthenticatedWithConsent(false);
  }

  /**
   * Each call creates new handler instances, so any state a handler keeps lasts only for this one
   * check and its retries.
   */
  public static AuthContext ensureAuthenticatedWithConsent(boolean force) {
    List<RetryHandler> defaultHandlers = List.of(
      new SessionExpiredHandler(),
      new UnauthorizedHandler(),
      new NoConsentHandler()
    );
    AuthGuard guard = new AuthGuard(defaultHandlers);
    return guard.performCheck(force);
  }

  private AuthContext performCheck(boolean forceRefresh) {
    try {
      AuthService authService = AuthService.getInstance();
      // An unauthenticated context is returned as is without a refresh attempt.
      if (authService.getAuthContext().isAuthenticated()) {
        authService.requestRefresh(forceRefresh);
      }
      return authService.getAuthContext();
    } catch (Exception ex) {
      // First match wins, so handler order decides which one answers when several could accept the
      // same exception.
      RetryHandler handler = retryHandlers.stream()
        .filter(h -> h.canHandle(ex))
        .findFirst()
        .orElse(null);
      if (handler != null) {
        if (shouldRetry(handler)) {
          // Recursion reuses the same handler instances, letting a handler refuse or fail on a
          // repeated error instead of looping.
          return performCheck(forceRefresh);
        }
        throw new RetryCancelException();
      }
      throw ex;
    }
  }

  private boolean shouldRetry(RetryHandler r) {
    // Blocks the calling thread until the handler's decision has been made on the EDT.
    return ThreadingUtil.runSynchronouslyOnEDT(r::shouldRetry);
  }
}
