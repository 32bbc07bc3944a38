package de.zenbeto.sls.subato.intellij.core.api.http.auth;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Token and principal of the signed-in user. Stored as JSON by AuthStateService; both null means
 * logged out.
 */
public record AuthContext(TokenState token, SubatoPrincipal principal) {

    /**
     * A context holding only a fresh token counts, so the principal can be fetched with it.
     * Derived, not stored.
     */
    @JsonIgnore
    public boolean isAuthenticated() {
        return token != null;
    }

}
