// Stands in for the Subato REST API (API version 3): bearer-token checked JSON endpoints over StandinData.
package standin.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SubatoServer {

    /** Ordinals of the plugin's enum ErrorCode. */
    static final int VALIDATION_FAILURE = 0, DANGEROUS_ACTION = 1, UNSUPPORTED_API_VERSION = 2;

    record ErrorResponse(Integer errorCode, String message) {
    }

    /** Thrown by handlers to answer with an ErrorResponse. */
    static class ApiException extends RuntimeException {
        final int status;
        final Integer errorCode;

        ApiException(int status, Integer errorCode, String message) {
            super(message);
            this.status = status;
            this.errorCode = errorCode;
        }
    }

    /** A non-JSON or non-200 answer a handler can return; any other non-null return value is sent as JSON with 200, null as 204. */
    record Reply(int status, String contentType, byte[] body) {
    }

    /** One authenticated request: the exchange, the path variables and the signed-in user (current data). */
    record Call(HttpExchange exchange, Map<String, String> params, StandinData.User user) {
        long id(String name) {
            try {
                return Long.parseLong(params.get(name));
            } catch (NumberFormatException e) {
                throw new ApiException(400, VALIDATION_FAILURE, "not a number: " + name);
            }
        }

        Map<String, String> query() {
            return Json.query(exchange);
        }
    }

    interface Handler {
        Object handle(Call call) throws Exception;
    }

    private record Route(String method, Pattern pattern, List<String> names, Handler handler) {
    }

    private static final Pattern VARIABLE = Pattern.compile("\\{(\\w+)}");

    private final StandinData data;
    private final Tokens tokens;
    private final List<Route> routes = new ArrayList<>();

    SubatoServer(StandinData data, Tokens tokens) {
        this.data = data;
        this.tokens = tokens;
        route("GET", "/principal", this::principal);
    }

    void register(HttpServer server) {
        server.createContext("/", this::handle);
    }

    /** Adds an endpoint; the template may hold path variables like /exercise/{exerciseId}/task/{taskId}. */
    void route(String method, String template, Handler handler) {
        List<String> names = new ArrayList<>();
        StringBuilder regex = new StringBuilder();
        Matcher m = VARIABLE.matcher(template);
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(template.substring(last, m.start()))).append("([^/]+)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(template.substring(last)));
        routes.add(new Route(method, Pattern.compile(regex.toString()), names, handler));
    }

    private Object principal(Call call) {
        StandinData.User u = call.user();
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("id", u.id);
        body.put("loginName", u.loginName);
        body.put("name", u.name);
        body.put("consentedToCollection", u.consentedToCollection);
        body.put("roles", u.roles);
        body.put("staffMemberships", u.staffMemberships);
        return body;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            checkApiVersion(ex.getRequestHeaders().getFirst("API-Version"));
            String path = ex.getRequestURI().getPath();
            boolean pathKnown = false;
            for (Route route : routes) {
                Matcher m = route.pattern().matcher(path);
                if (!m.matches()) continue;
                pathKnown = true;
                if (!route.method().equalsIgnoreCase(ex.getRequestMethod())) continue;
                Map<String, String> params = new LinkedHashMap<>();
                for (int i = 0; i < route.names().size(); i++) params.put(route.names().get(i), m.group(i + 1));
                reply(ex, route.handler().handle(new Call(ex, params, authenticate(ex))));
                return;
            }
            throw pathKnown ? new ApiException(405, null, "method not allowed")
                    : new ApiException(404, null, "not found: " + path);
        } catch (ApiException e) {
            Json.send(ex, e.status, new ErrorResponse(e.errorCode, e.getMessage()));
        } catch (Exception e) {
            Json.send(ex, 500, new ErrorResponse(null, String.valueOf(e)));
        }
    }

    private static void checkApiVersion(String version) {
        String major = version == null ? "" : version.trim().split("\\.")[0];
        if (!major.equals("3")) throw new ApiException(400, UNSUPPORTED_API_VERSION, "unsupported api version");
    }

    private StandinData.User authenticate(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        Optional<StandinData.User> user = Optional.empty();
        if (header != null && header.regionMatches(true, 0, "Bearer ", 0, 7)) {
            user = tokens.verify(header.substring(7).trim()).flatMap(data::userById);
        }
        return user.orElseThrow(() -> new ApiException(401, null, "unauthorized"));
    }

    private static void reply(HttpExchange ex, Object result) throws IOException {
        if (result == null) {
            Json.send(ex, 204, null, null);
        } else if (result instanceof Reply r) {
            Json.send(ex, r.status(), r.contentType(), r.body());
        } else {
            Json.send(ex, 200, result);
        }
    }
}
