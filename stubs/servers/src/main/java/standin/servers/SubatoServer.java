// Stands in for the Subato REST API (API version 3): bearer-token checked JSON endpoints over StandinData —
// principal, terms, courses, exercises, task instances, task files, descriptions and bundles; Solutions adds the solution endpoints.
package standin.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class SubatoServer {

    /** Ordinals of the plugin's enum ErrorCode. */
    static final int VALIDATION_FAILURE = 0, UNSUPPORTED_API_VERSION = 2;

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

    /** One request: the exchange, the path variables and the signed-in user (current data; null on an anonymous route without a token). */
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

        /** A required numeric query parameter. */
        long queryId(String name) {
            String value = query().get(name);
            if (value == null) throw new ApiException(400, VALIDATION_FAILURE, "missing parameter: " + name);
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                throw new ApiException(400, VALIDATION_FAILURE, "not a number: " + name);
            }
        }
    }

    interface Handler {
        Object handle(Call call) throws Exception;
    }

    private record Route(String method, Pattern pattern, List<String> names, boolean anonymous, Handler handler) {
    }

    private static final Pattern VARIABLE = Pattern.compile("\\{(\\w+)}");

    private final StandinData data;
    private final Tokens tokens;
    private final List<Route> routes = new ArrayList<>();

    SubatoServer(StandinData data, Tokens tokens) {
        this.data = data;
        this.tokens = tokens;
        route("GET", "/principal", this::principal);
        route("GET", "/term", call -> data.terms.stream().map(this::termJson).toList());
        route("GET", "/term/{termId}/course", this::coursesOfTerm);
        route("GET", "/exercise", this::exercisesOfCourse);
        route("GET", "/exercise/{exerciseId}", call -> exerciseJson(exercise(call.id("exerciseId"))));
        route("GET", "/exercise/{exerciseId}/task", this::taskInstances);
        route("GET", "/exercise/{exerciseId}/task/{taskId}/files", this::files);
        route("GET", "/exercise/{exerciseId}/task/{taskId}/content", this::content);
        route("GET", "/exercise/{exerciseId}/task/{taskId}/bundle", this::bundle);
    }

    void register(HttpServer server) {
        server.createContext("/", this::handle);
    }

    /** Adds an endpoint; the template may hold path variables like /exercise/{exerciseId}/task/{taskId}. */
    void route(String method, String template, Handler handler) {
        addRoute(method, template, false, handler);
    }

    /** Adds an endpoint that also answers without a bearer token (Call.user() is then null); a token that is sent must be valid. */
    void anonymousRoute(String method, String template, Handler handler) {
        addRoute(method, template, true, handler);
    }

    private void addRoute(String method, String template, boolean anonymous, Handler handler) {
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
        routes.add(new Route(method, Pattern.compile(regex.toString()), names, anonymous, handler));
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

    private Object coursesOfTerm(Call call) {
        long termId = call.id("termId");
        if (data.term(termId).isEmpty()) throw new ApiException(404, null, "term not found: " + termId);
        return data.courses.stream().filter(c -> c.termId != null && c.termId == termId).map(this::courseJson).toList();
    }

    private Object exercisesOfCourse(Call call) {
        long courseId = call.queryId("courseId");
        if (data.course(courseId).isEmpty()) throw new ApiException(404, null, "course not found: " + courseId);
        return data.exercises.stream().filter(e -> e.courseId == courseId)
                .sorted(Comparator.comparingInt((StandinData.Exercise e) -> e.orderNumber).thenComparingLong(e -> e.id))
                .map(this::exerciseJson).toList();
    }

    private Object taskInstances(Call call) {
        StandinData.Exercise exercise = exercise(call.id("exerciseId"));
        return exercise.tasks.stream().sorted(Comparator.comparingInt(ti -> ti.orderNumber))
                .map(ti -> taskInstanceJson(exercise, ti)).toList();
    }

    /** All files of the task with their type and public flag; the reference solution only for the course's staff. */
    private Object files(Call call) {
        StandinData.Exercise exercise = exercise(call.id("exerciseId"));
        StandinData.Task task = taskOf(exercise, call.id("taskId"));
        boolean staff = isStaff(call.user(), exercise);
        List<Map<String, Object>> refs = new ArrayList<>();
        for (StandinData.TaskFile file : task.files) {
            if (file.type.equals("SOLUTION") && !staff) continue;
            Map<String, Object> ref = new LinkedHashMap<>();
            ref.put("path", file.path);
            ref.put("type", file.type);
            ref.put("public", file.isPublic);
            refs.add(ref);
        }
        return refs;
    }

    private Object content(Call call) {
        StandinData.Exercise exercise = exercise(call.id("exerciseId"));
        StandinData.Task task = taskOf(exercise, call.id("taskId"));
        String html = task.content == null ? "" : task.content;
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A zip of the files a student gets, under src/: the template, and the public include, test and misc files. */
    private Object bundle(Call call) throws IOException {
        StandinData.Exercise exercise = exercise(call.id("exerciseId"));
        StandinData.Task task = taskOf(exercise, call.id("taskId"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (StandinData.TaskFile file : task.files) {
                boolean handedOut = file.type.equals("TEMPLATE")
                        || (file.isPublic && List.of("INCLUDE", "TEST", "MISC").contains(file.type));
                if (!handedOut) continue;
                zip.putNextEntry(new ZipEntry("src/" + file.path));
                zip.write(data.fileContent(task, file));
                zip.closeEntry();
            }
        }
        call.exchange().getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + bundleName(task) + "\"");
        return new Reply(200, "application/zip", bytes.toByteArray());
    }

    StandinData.Exercise exercise(long exerciseId) {
        return data.exercise(exerciseId).orElseThrow(() -> new ApiException(404, null, "exercise not found: " + exerciseId));
    }

    StandinData.TaskInstance taskInstance(StandinData.Exercise exercise, long taskId) {
        return exercise.tasks.stream().filter(ti -> ti.taskId == taskId).findFirst()
                .orElseThrow(() -> new ApiException(404, null, "task " + taskId + " not found in exercise " + exercise.id));
    }

    StandinData.Task taskOf(StandinData.Exercise exercise, long taskId) {
        taskInstance(exercise, taskId);
        return data.task(taskId).orElseThrow(() -> new ApiException(404, null, "task not found: " + taskId));
    }

    boolean isStaff(StandinData.User user, StandinData.Exercise exercise) {
        return user != null && user.staffMemberships.contains(exercise.courseId);
    }

    private static String bundleName(StandinData.Task task) {
        return "task-" + task.id + ".zip";
    }

    // JSON shapes of the plugin's api.dto classes

    Map<String, Object> termJson(StandinData.Term term) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", term.id);
        json.put("name", term.name);
        return json;
    }

    Map<String, Object> courseJson(StandinData.Course course) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", course.id);
        json.put("name", course.name);
        json.put("shortName", course.shortName);
        json.put("term", course.termId == null ? null : data.term(course.termId).map(this::termJson).orElse(null));
        return json;
    }

    Map<String, Object> exerciseJson(StandinData.Exercise exercise) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", exercise.id);
        json.put("name", exercise.name);
        json.put("assessmentMode", "Points".equals(exercise.assessmentMode) ? 1 : 0);
        json.put("reachablePoints", exercise.reachablePoints);
        json.put("orderNumber", exercise.orderNumber);
        json.put("summary", exercise.summary);
        json.put("course", data.course(exercise.courseId).map(this::courseJson).orElse(null));
        json.put("dueTo", exercise.dueTo);
        json.put("visibleFrom", exercise.visibleFrom);
        json.put("visible", exercise.visible);
        json.put("taskInstancesCount", exercise.tasks.size());
        return json;
    }

    Map<String, Object> taskInstanceJson(StandinData.Exercise exercise, StandinData.TaskInstance instance) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", instance.id);
        json.put("orderNumber", instance.orderNumber);
        json.put("task", data.task(instance.taskId).map(this::taskJson).orElse(null));
        json.put("exercise", exerciseJson(exercise));
        return json;
    }

    Map<String, Object> taskJson(StandinData.Task task) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", task.id);
        json.put("name", task.name);
        json.put("description", task.description);
        json.put("attempts", task.attempts);
        json.put("language", task.languageId == null ? null : data.language(task.languageId).map(l -> {
            Map<String, Object> language = new LinkedHashMap<>();
            language.put("id", l.id);
            language.put("name", l.name);
            language.put("taskCount", data.tasks.stream().filter(t -> l.id.equals(t.languageId)).count());
            return language;
        }).orElse(null));
        json.put("supportedByEclipsePlugin", task.supportedByEclipsePlugin);
        json.put("bundle", bundleName(task));
        return json;
    }

    /** The api.dto.User shape; first and last name are the parts of the user's name. */
    Map<String, Object> userJson(StandinData.User user) {
        String name = user.name == null ? "" : user.name;
        int space = name.indexOf(' ');
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", user.id);
        json.put("loginName", user.loginName);
        json.put("firstName", space < 0 ? name : name.substring(0, space));
        json.put("lastName", space < 0 ? "" : name.substring(space + 1));
        json.put("name", user.name);
        json.put("mail", user.loginName + "@example.org");
        return json;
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
                StandinData.User user = route.anonymous() && ex.getRequestHeaders().getFirst("Authorization") == null
                        ? null : authenticate(ex);
                reply(ex, route.handler().handle(new Call(ex, params, user)));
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
