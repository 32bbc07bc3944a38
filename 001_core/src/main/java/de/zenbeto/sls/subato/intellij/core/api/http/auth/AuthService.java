/*
 * Keeps the application's current AuthContext, which is loaded from AuthStateService at
 * construction and replaced only through setContext. setContext persists the context and publishes
 * stateChanged. authenticate obtains tokens, fetches the principal, records consent and rejects
 * login without it, stores a pseudonym from the password, and then sets the context and publishes
 * afterLogin. requestRefresh renews the tokens when they have expired or when forced. It logs out
 * with SESSION_EXPIRED if a SessionExpiredException arises during the refresh, including when the
 * password changed after the pseudonym was stored. Calls that need a login must come after
 * authenticate; requestRefresh throws when unauthenticated.
 */
package de.zenbeto.sls.subato.intellij.core.api.http.auth;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.messages.MessageBus;

import de.zenbeto.sls.subato.intellij.core.api.service.PrincipalService;
import de.zenbeto.sls.subato.intellij.core.common.JsonService;
import de.zenbeto.sls.subato.intellij.core.fides.pseudonym.PseudonymService;
import de.zenbeto.sls.subato.intellij.core.fides.pseudonym.PseudonymState;
import de.zenbeto.sls.subato.intellij.core.login.NoConsentException;

import java.time.LocalDateTime;

@Service
public final class AuthService {

    private static final Logger LOG = Logger.getInstance(AuthService.class);

    /**
     * Never null after construction; an unauthenticated context has no token and no principal.
     */
    private AuthContext context;

    public static AuthService getInstance() {
        return ApplicationManager.getApplication().getService(AuthService.class);
    }

    public AuthContext getAuthContext() {
        return context;
    }

    public AuthService() {
        AuthStateService authStateService = AuthStateService.getInstance();
        AuthContext context = authStateService.load();
        // Nothing stored yields an empty context, so isAuthenticated is false until a login.
        if (context == null)
            context = new AuthContext(null, null);
        this.context = context;
    }

    public void authenticate(String username, String password) {
        AuthProvider authProvider = AuthProvider.getInstance();
        TokenState tokenState = authProvider.authenticate(username, password);
        PrincipalService principalService = PrincipalService.getInstance();
        // The principal is fetched with a token-only context because it is not yet known; a
        // failure up to here leaves the current context unchanged.
        SubatoPrincipal principal = principalService.getPrincipal(new AuthContext(tokenState, null));

        ConsentCache consentCache = ConsentCache.getInstance();
        // The cache is overwritten even when consent is missing, so a refused login still clears
        // earlier cached consent.
        consentCache.setConsent(principal.isConsentedToCollection() ? new ConsentState(principal.getLoginName()) : null);

        // do not allow login without consent
        if (!consentCache.hasConsent())
            throw new NoConsentException();

        PseudonymService pseudonymService = ApplicationManager.getApplication().getService(PseudonymService.class);
        // The pseudonym is derived from the plain password, so it can only be generated here,
        // after the consent check and before the context is set.
        pseudonymService.generateAndStore(principal.getLoginName(), password);

        AuthContext authContext = new AuthContext(tokenState, principal);
        // setContext publishes stateChanged, so listeners receive stateChanged before afterLogin.
        setContext(authContext);

        // Notify listeners about the completed login
        MessageBus messageBus = ApplicationManager.getApplication().getMessageBus();
        AuthListener publisher = messageBus.syncPublisher(AuthListener.AUTH_TOPIC);
        publisher.afterLogin(authContext);
    }

    /**
     * Calls refresh token endpoint
     * If access token has expired, or force is true, updates token state and principal
     * Logs out if the password was changed after the local pseudonym was stored
     *
     * @param force Force a refresh, ignoring the access_token validity check
     */
    public void requestRefresh(boolean force) {
        // Precondition: the current context is authenticated; otherwise a bare RuntimeException is
        // thrown.
        if (!context.isAuthenticated()) throw new RuntimeException();

        // force bypasses the expiry check, so a still-valid token is also refreshed.
        if (context.token().isAccessTokenExpired() || force) {
            // The reason tracks progress. A SessionExpiredException before the new context is set
            // reports REFRESH_TOKEN_EXPIRED, and after it, PASSWORD_CHANGED.
            SessionExpiredReason expiredReason = SessionExpiredReason.REFRESH_TOKEN_EXPIRED;
            try {
                AuthProvider authProvider = AuthProvider.getInstance();
                TokenState newTokenState = authProvider.refresh(context.token());
                PrincipalService principalService = PrincipalService.getInstance();
                SubatoPrincipal newPrincipal = principalService.getPrincipal(new AuthContext(newTokenState, null));

                ConsentCache consentCache = ConsentCache.getInstance();
                consentCache.setConsent(newPrincipal.isConsentedToCollection() ? new ConsentState(newPrincipal.getLoginName()) : null);

                AuthContext authContext = new AuthContext(newTokenState, newPrincipal);
                // The refreshed context is saved before the password check, so a detected change
                // saves it first and logOut then replaces it.
                setContext(authContext);
                expiredReason = SessionExpiredReason.PASSWORD_CHANGED;

                // Password change info may be missing in the token
                JsonService json = JsonService.getInstance();
                // Returns null when the token lacks the password-change information, which takes
                // the warning branch below.
                LocalDateTime lastPwUpdate = newTokenState.getLastPWChange(json);
                if (lastPwUpdate != null) {
                    PseudonymService pseudonymService = ApplicationManager.getApplication().getService(PseudonymService.class);
                    PseudonymState pseudonymState = pseudonymService.getPseudonymState(newPrincipal.getLoginName());
                    // With the pseudonym stored at 10:00 and the password changed at 11:00,
                    // isAfter is true and the session expires; equal times pass. A missing state
                    // or timestamp also expires.
                    if (pseudonymState == null || pseudonymState.getLastUpdate() == null || lastPwUpdate.isAfter(pseudonymState.getLastUpdate()))
                        throw new SessionExpiredException();
                } else {
                    // A missing password-change time only logs a warning, and the session
                    // continues with the refreshed context.
                    LOG.warn("last password change not in token for %s, is keycloak correctly configured?".formatted(newPrincipal.getLoginName()));
                }
            } catch (SessionExpiredException sessionExpiredException) {
                // Always force a logout on session expired
                logOut(LogoutReason.SESSION_EXPIRED, expiredReason);
                // The exception is rethrown after the logout, so the caller still sees it. Other
                // exceptions skip the logout.
                throw sessionExpiredException;
            }
        }

        // consent may still be missing
        ConsentCache consentCache = ConsentCache.getInstance();
        // Runs even when no refresh happened, so cached consent from the last login or refresh is
        // checked on every call.
        if (!consentCache.hasConsent())
            throw new NoConsentException();
    }

    /**
     * Persists an unauthenticated context and notifies stateChanged listeners, then afterLogout
     * listeners. The consent cache is not touched here.
     */
    public void logOut(LogoutReason logoutReason, SessionExpiredReason sessionExpiredReason) {
        setContext(new AuthContext(null, null));
        AuthListener publisher = ApplicationManager.getApplication().getMessageBus().syncPublisher(AuthListener.AUTH_TOPIC);
        publisher.afterLogout(logoutReason, sessionExpiredReason);
    }

    /**
     * The field is assigned first, so listeners that call getAuthContext during stateChanged
     * already see ctx.
     */
    private void setContext(AuthContext ctx) {
        context = ctx;
        AuthStateService authStateService = AuthStateService.getInstance();
        authStateService.save(ctx);
        MessageBus messageBus = ApplicationManager.getApplication().getMessageBus();
        AuthListener publisher = messageBus.syncPublisher(AuthListener.AUTH_TOPIC);
        publisher.stateChanged(ctx);
    }

}
