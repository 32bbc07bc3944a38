// Stands in for the Keycloak-style sign-in server: the OpenID Connect token endpoint (password and refresh_token grants).
package standin.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

class SignInServer {

    private static final Pattern TOKEN_PATH = Pattern.compile("/realms/[^/]+/protocol/openid-connect/token/?");

    private final StandinData data;
    private final Tokens tokens;

    SignInServer(StandinData data, Tokens tokens) {
        this.data = data;
        this.tokens = tokens;
    }

    void register(HttpServer server) {
        server.createContext("/", this::handle);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // Any realm name matches here, whereas Keycloak answers 404 for a realm that does not
            // exist.
            if (!TOKEN_PATH.matcher(ex.getRequestURI().getPath()).matches()) {
                Json.send(ex, 404, Map.of("error", "not_found"));
            } else if (!"POST".equals(ex.getRequestMethod())) {
                Json.send(ex, 405, Map.of("error", "method_not_allowed"));
            } else {
                token(ex, Json.form(ex));
            }
        } catch (Exception e) {
            Json.send(ex, 500, Map.of("error", "server_error", "error_description", String.valueOf(e)));
        }
    }

    private void token(HttpExchange ex, Map<String, String> form) throws Exception {
        // The client_id and client_secret fields are ignored here, whereas Keycloak authenticates
        // the client before it checks the grant.
        String grant = form.getOrDefault("grant_type", "");
        if (grant.equals("password")) {
            Optional<StandinData.User> user = data.userByLogin(form.getOrDefault("username", ""))
                    .filter(u -> u.password != null && u.password.equals(form.get("password")));
            if (user.isEmpty()) {
                Json.send(ex, 401, Map.of("error", "invalid_grant", "error_description", "Invalid user credentials"));
            } else {
                Json.send(ex, 200, tokens.issue(user.get()));
            }
        } else if (grant.equals("refresh_token")) {
            Optional<StandinData.User> user = tokens.refreshLogin(form.get("refresh_token")).flatMap(data::userByLogin);
            if (user.isEmpty()) {
                Json.send(ex, 400, Map.of("error", "invalid_grant"));
            } else {
                Json.send(ex, 200, tokens.issue(user.get()));
            }
        } else {
            Json.send(ex, 400, Map.of("error", "unsupported_grant_type"));
        }
    }
}
