package de.zenbeto.sls.subato.intellij.core.api.http.auth;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.zenbeto.sls.subato.intellij.core.common.JsonService;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Base64;
import java.util.Map;

/**
 * Tokens from the sign-in server. Stored as JSON inside the AuthContext.
 */
public class TokenState {

    private final String accessToken;

    private final String refreshToken;

    @JsonProperty
    private final Instant accessTokenExpiresAt;

    @JsonCreator
    public TokenState(@JsonProperty("accessToken") String accessToken,
                      @JsonProperty("refreshToken") String refreshToken,
                      @JsonProperty("accessTokenExpiresAt") Instant accessTokenExpiresAt) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.accessTokenExpiresAt = accessTokenExpiresAt;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * A missing expiry counts as expired, so the next check refreshes.
     */
    @JsonIgnore
    public boolean isAccessTokenExpired() {
        return accessTokenExpiresAt == null || !Instant.now().isBefore(accessTokenExpiresAt);
    }

    /**
     * Reads the "last_pw_change" claim (epoch seconds) from the access token's payload, unverified,
     * in the system zone. Returns null when the claim is absent.
     */
    public LocalDateTime getLastPWChange(JsonService json) {
        String[] parts = accessToken.split("\\.");
        if (parts.length < 2)
            return null;
        String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
        Object claim = json.parse(payload, Map.class).get("last_pw_change");
        if (claim == null)
            return null;
        long epochSeconds = claim instanceof Number number ? number.longValue() : Long.parseLong(claim.toString());
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(epochSeconds), ZoneId.systemDefault());
    }

}
