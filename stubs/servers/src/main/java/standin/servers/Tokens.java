// Stands in for the sign-in server's token handling: issues and verifies HS256 JWT-shaped access tokens and opaque refresh tokens.
package standin.servers;

import com.fasterxml.jackson.databind.JsonNode;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Shared by the sign-in stand-in (issuing) and the Subato stand-in (verifying). */
public class Tokens {

    private static final Base64.Encoder B64 = Base64.getUrlEncoder().withoutPadding();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final StandinData data;
    /** The signing key stays the same across starts, as a sign-in server's realm key does. */
    private final byte[] secret = "standin-sign-in-realm-key".getBytes(java.nio.charset.StandardCharsets.UTF_8);
    private final Map<String, Refresh> refreshTokens = new ConcurrentHashMap<>();

    /** Lifetime of refresh tokens in seconds. */
    public volatile int refreshTokenSeconds = 30 * 60;

    private record Refresh(String loginName, long expiresAt) {
    }

    Tokens(StandinData data) {
        this.data = data;
    }

    /** The token endpoint's success body for this user: new access token and new refresh token. */
    Map<String, Object> issue(StandinData.User user) throws Exception {
        long now = Instant.now().getEpochSecond();
        int accessSeconds = data.accessTokenSeconds;
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("sub", String.valueOf(user.id));
        claims.put("preferred_username", user.loginName);
        claims.put("iat", now);
        claims.put("exp", now + accessSeconds);
        if (user.lastPasswordChange != null) {
            claims.put("last_pw_change", user.lastPasswordChange.toEpochSecond(ZoneOffset.UTC));
        }
        String unsigned = b64(Json.MAPPER.writeValueAsBytes(Map.of("alg", "HS256", "typ", "JWT")))
                + "." + b64(Json.MAPPER.writeValueAsBytes(claims));
        String accessToken = unsigned + "." + b64(sign(unsigned));

        byte[] random = new byte[24];
        RANDOM.nextBytes(random);
        String refreshToken = b64(random);
        int refreshSeconds = refreshTokenSeconds;
        refreshTokens.put(refreshToken, new Refresh(user.loginName, now + refreshSeconds));

        Map<String, Object> body = new LinkedHashMap<>();
        body.put("access_token", accessToken);
        body.put("expires_in", accessSeconds);
        body.put("refresh_token", refreshToken);
        body.put("refresh_expires_in", refreshSeconds);
        body.put("token_type", "Bearer");
        return body;
    }

    /** Login name behind a refresh token that is known and not expired. */
    Optional<String> refreshLogin(String refreshToken) {
        Refresh refresh = refreshToken == null ? null : refreshTokens.get(refreshToken);
        if (refresh == null) return Optional.empty();
        if (Instant.now().getEpochSecond() >= refresh.expiresAt()) {
            refreshTokens.remove(refreshToken);
            return Optional.empty();
        }
        return Optional.of(refresh.loginName());
    }

    /** User id ("sub") of an access token signed here and not expired. */
    Optional<Long> verify(String accessToken) {
        try {
            String[] parts = accessToken.split("\\.");
            if (parts.length != 3) return Optional.empty();
            byte[] expected = sign(parts[0] + "." + parts[1]);
            if (!MessageDigest.isEqual(expected, Base64.getUrlDecoder().decode(parts[2]))) return Optional.empty();
            JsonNode claims = Json.MAPPER.readTree(Base64.getUrlDecoder().decode(parts[1]));
            if (Instant.now().getEpochSecond() >= claims.path("exp").asLong()) return Optional.empty();
            return Optional.of(Long.parseLong(claims.path("sub").asText()));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    private byte[] sign(String unsigned) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        return mac.doFinal(unsigned.getBytes(StandardCharsets.US_ASCII));
    }

    private static String b64(byte[] bytes) {
        return B64.encodeToString(bytes);
    }
}
