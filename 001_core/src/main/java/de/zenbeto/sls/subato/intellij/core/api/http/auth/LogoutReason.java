package de.zenbeto.sls.subato.intellij.core.api.http.auth;

/**
 * Why a user was logged out. Passed to AuthListener.afterLogout and recorded in the LogoutEvent.
 */
public enum LogoutReason {

    MANUAL,
    SESSION_EXPIRED

}
