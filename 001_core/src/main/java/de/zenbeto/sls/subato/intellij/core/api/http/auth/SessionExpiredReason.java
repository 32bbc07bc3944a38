package de.zenbeto.sls.subato.intellij.core.api.http.auth;

/**
 * Why a session ended, given with LogoutReason.SESSION_EXPIRED.
 */
public enum SessionExpiredReason {

    /**
     * The sign-in server refused the refresh token.
     */
    REFRESH_TOKEN_EXPIRED,
    /**
     * The password was changed after the local pseudonym was stored.
     */
    PASSWORD_CHANGED

}
