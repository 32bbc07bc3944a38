/*
 * Turns the two sign-in calls into token requests at Keycloak. authenticate and refresh each read
 * the Keycloak settings from ConfigService and post a form through requestToken. Each maps the
 * error statuses it expects to its own exception, then lets toTokenState turn a 2xx answer into a
 * TokenState. No state is kept between calls, and each request builds and closes its own HTTP
 * client.
 */
package de.zenbeto.sls.subato.intellij.core.api.http.auth;

import de.zenbeto.sls.subato.intellij.core.common.JsonService;
import de.zenbeto.sls.subato.intellij.core.common.config.Config;
import de.zenbeto.sls.subato.intellij.core.common.config.ConfigService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Signs in at the Keycloak token endpoint of the configured realm, with the password grant for a
 * login and the refresh_token grant afterwards.
 */
public class KeycloakAuthProvider implements AuthProvider {

    @Override
    public TokenState authenticate(String username, String password) {
        // The config is read on every call rather than held in a field.
        Config.KeycloakConfig keycloak = ConfigService.getInstance().getConfig().keycloak();
        TokenResponse response = requestToken(keycloak, List.of(
            new BasicNameValuePair("grant_type", "password"),
            new BasicNameValuePair("client_id", keycloak.clientId()),
            new BasicNameValuePair("client_secret", keycloak.clientSecret()),
            new BasicNameValuePair("username", username),
            new BasicNameValuePair("password", password)));
        // Keycloak answers wrong credentials with 401, some setups with 400 invalid_grant.
        if (response.status() == 401 || response.status() == 400 && "invalid_grant".equals(response.body().get("error")))
            throw new InvalidCredentialsException();
        // Any other non-2xx status, e.g. 500 or 403, reaches toTokenState and fails there with a
        // plain RuntimeException.
        return toTokenState(response);
    }

    @Override
    public TokenState refresh(TokenState tokenState) {
        Config.KeycloakConfig keycloak = ConfigService.getInstance().getConfig().keycloak();
        TokenResponse response = requestToken(keycloak, List.of(
            new BasicNameValuePair("grant_type", "refresh_token"),
            new BasicNameValuePair("client_id", keycloak.clientId()),
            new BasicNameValuePair("client_secret", keycloak.clientSecret()),
            new BasicNameValuePair("refresh_token", tokenState.getRefreshToken())));
        // An expired or revoked refresh token ends the session.
        if (response.status() == 400 || response.status() == 401)
            throw new SessionExpiredException();
        // Only 400 and 401 end the session; other error statuses fail in toTokenState instead.
        return toTokenState(response);
    }

    /**
     * Posts the form and returns status and JSON body; a body that is not JSON becomes an empty
     * map. The timeout is configured in seconds.
     */
    private TokenResponse requestToken(Config.KeycloakConfig keycloak, List<NameValuePair> form) {
        // The url and realm are joined as {url}/realms/{realm}/protocol/openid-connect/token, so a
        // url that ends in a slash yields a double slash in the path.
        HttpPost request = new HttpPost("%s/realms/%s/protocol/openid-connect/token".formatted(keycloak.url(), keycloak.realm()));
        // Form fields are URL-encoded as UTF-8, so non-ASCII passwords are sent intact.
        request.setEntity(new UrlEncodedFormEntity(form, StandardCharsets.UTF_8));
        // E.g. a configured timeout of 10 becomes 10000 ms. In Apache HttpClient a value of 0
        // means no timeout at all.
        int timeout = keycloak.timeout() * 1000;
        // The same limit applies to connecting, to waiting for a pooled connection, and to each
        // socket read.
        RequestConfig requestConfig = RequestConfig.custom()
            .setConnectTimeout(timeout)
            .setConnectionRequestTimeout(timeout)
            .setSocketTimeout(timeout)
            .build();
        // try-with-resources closes the response first and then the client, even when reading the
        // body fails.
        try (CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(requestConfig).build();
             CloseableHttpResponse response = client.execute(request)) {
            int status = response.getStatusLine().getStatusCode();
            // A response without an entity gives an empty string. Parsing that throws, and the
            // catch below then leaves the body as an empty map.
            String raw = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            Map<?, ?> body = Map.of();
            try {
                // Error bodies that are not JSON, such as HTML pages, fail to parse here, and the
                // status is still returned to the caller.
                body = JsonService.getInstance().parse(raw, Map.class);
            } catch (Exception ignored) {
            }
            // Parsing the JSON literal null yields null, which is replaced by an empty map so
            // callers can call get on the body without a null check.
            return new TokenResponse(status, body == null ? Map.of() : body);
        } catch (IOException e) {
            // Only transport failures become AuthCommunicationException; HTTP error statuses are
            // returned as ordinary responses.
            throw new AuthCommunicationException(e);
        }
    }

    /**
     * The access token's expiry is taken from expires_in, counted from now.
     */
    private TokenState toTokenState(TokenResponse response) {
        if (response.status() < 200 || response.status() > 299)
            throw new RuntimeException("Token request failed with status %s".formatted(response.status()));
        Map<?, ?> body = response.body();
        // E.g. expires_in 300 gives an expiry five minutes after the answer is handled. A missing
        // expires_in fails the unboxing with a NullPointerException.
        long expiresIn = ((Number) body.get("expires_in")).longValue();
        // The tokens are cast from the raw map, so an absent key becomes a null field.
        return new TokenState((String) body.get("access_token"), (String) body.get("refresh_token"), Instant.now().plusSeconds(expiresIn));
    }

    /**
     * Keeps the status and the parsed body together, so callers can check both the status and the
     * error field of the body.
     */
    private record TokenResponse(int status, Map<?, ?> body) {
    }

}
