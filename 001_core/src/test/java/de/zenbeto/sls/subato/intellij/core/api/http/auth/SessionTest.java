/*
 * Drives session upkeep end to end against the local servers. It covers silent token refresh after
 * expiry, the end of the session after a newer password change, the login prompt and retry when
 * calls are rejected, refusal of a login without consent, token parsing and error texts. Each test
 * starts logged out with no open project.
 */
package de.zenbeto.sls.subato.intellij.core.api.http.auth;

import static de.zenbeto.sls.subato.intellij.core.Standin.awaitDialog;
import static de.zenbeto.sls.subato.intellij.core.Standin.awaitNoDialog;
import static de.zenbeto.sls.subato.intellij.core.Standin.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenbeto.sls.subato.intellij.core.Standin;
import de.zenbeto.sls.subato.intellij.core.api.http.ErrorCode;
import de.zenbeto.sls.subato.intellij.core.api.http.ErrorResponse;
import de.zenbeto.sls.subato.intellij.core.api.http.HttpResponseException;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.guard.AuthGuard;
import de.zenbeto.sls.subato.intellij.core.api.http.auth.guard.RetryCancelException;
import de.zenbeto.sls.subato.intellij.core.common.ErrorAdvice;
import de.zenbeto.sls.subato.intellij.core.common.JsonService;
import de.zenbeto.sls.subato.intellij.core.login.LoginTest;
import de.zenbeto.sls.subato.intellij.core.login.NoConsentException;

import java.time.Instant;
import java.time.LocalDateTime;
import java.util.concurrent.CompletableFuture;

import javax.swing.JDialog;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Session upkeep through AuthGuard: token refresh, logout after a password change, login prompt on
 * 401, and the rules it rests on.
 */
class SessionTest {

    @BeforeEach
    void loggedOut() {
        // Closing projects first keeps tool windows from reacting to the logins and dialogs of the
        // test.
        Standin.closeProjects();
        AuthService.getInstance().logOut(LogoutReason.MANUAL, null);
    }

    @AfterEach
    void restore() {
        // Puts back the token lifetime and the password-change time that some tests alter, since
        // the servers are shared across tests.
        Standin.servers.setAccessTokenSeconds(300);
        Standin.servers.getUser("alice").lastPasswordChange = LocalDateTime.parse("2024-01-01T10:00:00");
    }

    /**
     * Runs the check on a pooled thread and joins it. With force, the consent-checking entry point
     * is used; otherwise only a refresh if required.
     */
    private static AuthContext guard(boolean force) {
        return CompletableFuture.supplyAsync(() -> force ? AuthGuard.ensureAuthenticatedWithConsent(true)
            : AuthGuard.getInstance().refreshAuthenticationIfRequired()).join();
    }

    @Test
    void expiredAccessTokenIsRefreshedOnTheNextCall() {
        // Two-second tokens with a 2.1 s sleep make sure the stored token has expired before the
        // guard runs.
        Standin.servers.setAccessTokenSeconds(2);
        LoginTest.logIn("alice", "alice");
        String before = AuthService.getInstance().getAuthContext().token().getAccessToken();
        Standin.sleep(2100);
        assertTrue(AuthService.getInstance().getAuthContext().token().isAccessTokenExpired());

        // The guard must replace the expired token with a fresh one instead of prompting.
        AuthContext after = guard(false);
        assertTrue(after.isAuthenticated());
        assertNotEquals(before, after.token().getAccessToken());
        assertFalse(after.token().isAccessTokenExpired());
    }

    @Test
    void passwordChangedAfterThePseudonymEndsTheSession() {
        LoginTest.logIn("alice", "alice");
        // A password change five minutes in the future is later than any token issued here, so the
        // current session counts as stale.
        Standin.servers.getUser("alice").lastPasswordChange = LocalDateTime.now().plusMinutes(5);

        // Runs off this thread because the check blocks on the prompt dialog that this thread then
        // answers.
        CompletableFuture<AuthContext> check = CompletableFuture.supplyAsync(() -> AuthGuard.ensureAuthenticatedWithConsent(true));
        JDialog prompt = awaitDialog();
        LoginTest.dialogText(prompt, "Sitzung ist abgelaufen");
        click(prompt, "Abbrechen");
        awaitNoDialog();
        // Cancelling surfaces as a RetryCancelException wrapped by join, and the session is left
        // logged out.
        Exception e = assertThrows(Exception.class, check::join);
        assertTrue(e.getCause() instanceof RetryCancelException);
        assertFalse(AuthService.getInstance().getAuthContext().isAuthenticated());
    }

    @Test
    void unauthorizedCallPromptsForLoginAndRetries() {
        LoginTest.logIn("alice", "alice");
        // Zero-second tokens make every token unusable, so the check must ask for a login. The
        // lifetime is restored before submitting so the new login yields a valid token.
        Standin.servers.setAccessTokenSeconds(0);

        CompletableFuture<AuthContext> check = CompletableFuture.supplyAsync(() -> AuthGuard.ensureAuthenticatedWithConsent(true));
        JDialog prompt = awaitDialog();
        LoginTest.dialogText(prompt, "erfordert eine Anmeldung");
        Standin.servers.setAccessTokenSeconds(300);
        LoginTest.submit(prompt, "alice", "alice");
        assertTrue(check.join().isAuthenticated());
    }

    @Test
    void loginWithoutConsentIsRefusedAndKeepsThePreviousContext() {
        // The second test account has not consented, so authenticate throws, and neither the auth
        // context nor the consent cache changes.
        assertThrows(NoConsentException.class, () -> AuthService.getInstance().authenticate("bob", "bob"));
        assertFalse(AuthService.getInstance().getAuthContext().isAuthenticated());
        assertFalse(ConsentCache.getInstance().hasConsent());
    }

    @Test
    void tokenExpiryAndPasswordChangeClaim() {
        var json = JsonService.getInstance();
        // The first token claims a password change at epoch second 0 and expired a second ago; the
        // second expires in a minute and must yield no claim.
        String payload = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString("{\"last_pw_change\":0}".getBytes());
        TokenState past = json.parse("{\"accessToken\":\"h." + payload + ".s\",\"accessTokenExpiresAt\":\"" + Instant.now().minusSeconds(1) + "\"}", TokenState.class);
        TokenState future = json.parse("{\"accessToken\":\"h.e30.s\",\"accessTokenExpiresAt\":\"" + Instant.now().plusSeconds(60) + "\"}", TokenState.class);
        assertTrue(past.isAccessTokenExpired());
        assertFalse(future.isAccessTokenExpired());
        // A claim of 0 maps to the epoch in the system zone, so the comparison holds in any
        // machine time zone.
        assertEquals(LocalDateTime.ofInstant(Instant.EPOCH, java.time.ZoneId.systemDefault()), past.getLastPWChange(json));
        assertEquals(null, future.getLastPWChange(json));
    }

    @Test
    void missingConsentCancelsTheCheckAndErrorAdviceNamesVersionErrors() {
        LoginTest.logIn("alice", "alice");
        // Clearing the cached consent makes even a valid session fail the check. The dialog is
        // acknowledged with OK and the check ends in RetryCancelException.
        ConsentCache.getInstance().setConsent(null);
        CompletableFuture<AuthContext> check = CompletableFuture.supplyAsync(() -> AuthGuard.getInstance().refreshAuthenticationIfRequired());
        click(awaitDialog(), "OK");
        assertTrue(assertThrows(Exception.class, check::join).getCause() instanceof RetryCancelException);

        // Error code 2 must map to UNSUPPORTED_API_VERSION with its fixed advice text; a 500 with
        // no body falls back to the generic message.
        ErrorResponse unsupported = JsonService.getInstance().parse("{\"errorCode\":2,\"message\":\"x\"}", ErrorResponse.class);
        assertSame(ErrorCode.UNSUPPORTED_API_VERSION, unsupported.getErrorCode());
        assertEquals("Diese Plugin-Version ist nicht mehr mit Subato kompatibel.",
            ErrorAdvice.handleError(new HttpResponseException("u", 400, unsupported)));
        assertEquals("Es ist ein unbekannter Fehler aufgetreten",
            ErrorAdvice.handleError(new HttpResponseException("u", 500, null)));
    }
}
