// Stands in for the Subato server's solution store and its endpoints: POST /solution/submit (evaluated by Evaluator),
// GET /solution (a page of the user's solutions), GET /solution/{id}, GET /submission and GET /submission/{id} (attempts).
package standin.servers;

import com.fasterxml.jackson.databind.JsonNode;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class Solutions {

    /** Ordinals of the plugin's enum EvalRating. */
    private static final int GOOD = 0, OK = 1, BAD = 2;

    /** A solution as stored; userId is null for an anonymous one. The evaluation is null while it runs. */
    static final class Stored {
        final long id;
        final Long userId;
        final long exerciseId, taskId;
        final LocalDateTime submittedAt;
        final String comment;
        final boolean lateSubmit, delayed, attemptsExceeded;
        final int submittedWith;
        final Map<String, byte[]> files;
        final CompletableFuture<Evaluator.Outcome> evaluation = new CompletableFuture<>();

        Stored(long id, Long userId, long exerciseId, long taskId, LocalDateTime submittedAt, String comment,
               boolean lateSubmit, boolean delayed, boolean attemptsExceeded, int submittedWith, Map<String, byte[]> files) {
            this.id = id;
            this.userId = userId;
            this.exerciseId = exerciseId;
            this.taskId = taskId;
            this.submittedAt = submittedAt;
            this.comment = comment;
            this.lateSubmit = lateSubmit;
            this.delayed = delayed;
            this.attemptsExceeded = attemptsExceeded;
            this.submittedWith = submittedWith;
            this.files = files;
        }

        Evaluator.Outcome outcome() {
            return evaluation.getNow(null);
        }
    }

    private final StandinData data;
    private final SubatoServer api;
    private final Evaluator evaluator;
    private final ExecutorService executor;
    final List<Stored> solutions = new CopyOnWriteArrayList<>();
    /** Submission ids by "exerciseId/userId": one submission per user and exercise, created with its first solution. */
    private final Map<String, Long> submissionIds = new ConcurrentHashMap<>();
    private final AtomicLong nextSolutionId = new AtomicLong(1), nextSubmissionId = new AtomicLong(1);

    Solutions(StandinData data, SubatoServer api, ExecutorService executor) {
        this.data = data;
        this.api = api;
        this.evaluator = new Evaluator(data);
        this.executor = executor;
        api.anonymousRoute("POST", "/solution/submit", this::submit);
        api.route("GET", "/solution", this::page);
        api.route("GET", "/solution/{solutionId}", this::detail);
        api.route("GET", "/submission", this::submissions);
        api.route("GET", "/submission/{submissionId}", this::submission);
    }

    private Object submit(SubatoServer.Call call) throws Exception {
        Map<String, Json.Part> parts = Json.multipart(call.exchange());
        if (parts == null || !parts.containsKey("file") || !parts.containsKey("solution")) {
            throw new SubatoServer.ApiException(400, SubatoServer.VALIDATION_FAILURE, "multipart parts 'file' and 'solution' required");
        }
        JsonNode dto;
        try {
            dto = Json.MAPPER.readTree(parts.get("solution").text());
        } catch (IOException e) {
            throw new SubatoServer.ApiException(400, SubatoServer.VALIDATION_FAILURE, "solution is not JSON");
        }
        if (dto == null || !dto.path("exerciseId").canConvertToLong() || !dto.path("taskId").canConvertToLong()) {
            throw new SubatoServer.ApiException(400, SubatoServer.VALIDATION_FAILURE, "exerciseId and taskId required");
        }
        StandinData.Exercise exercise = api.exercise(dto.path("exerciseId").asLong());
        StandinData.Task task = api.taskOf(exercise, dto.path("taskId").asLong());
        boolean lateSubmit = dto.path("lateSubmit").asBoolean(false);
        StandinData.User user = call.user();

        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        boolean delayed = exercise.dueTo != null && exercise.dueTo.isBefore(now);
        // A solution past the due date or beyond the attempts is kept and evaluated but marked; lateSubmit
        // ("Nachreichen") is kept with it for the staff to decide on.
        boolean attemptsExceeded = user != null && attemptsOf(user.id, exercise.id, task.id) >= task.attempts;

        Json.Part file = parts.get("file");
        Map<String, byte[]> files = solutionFiles(task, file);
        Stored stored = new Stored(nextSolutionId.getAndIncrement(), user == null ? null : user.id, exercise.id, task.id,
                now, dto.path("comment").isNull() ? null : dto.path("comment").asText(null), lateSubmit, delayed,
                attemptsExceeded, dto.path("submittedWith").asInt(0), files);
        if (user != null) submissionIds.computeIfAbsent(exercise.id + "/" + user.id, k -> nextSubmissionId.getAndIncrement());
        solutions.add(stored);
        executor.execute(() -> {
            try {
                stored.evaluation.complete(evaluator.evaluate(task, files));
            } catch (Throwable t) {
                stored.evaluation.complete(new Evaluator.Outcome(true, String.valueOf(t), null, null));
            }
        });
        try {
            stored.evaluation.get(Math.max(0, data.submitWaitSeconds), TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            // answered without results; GET /solution/{id} shows them once the evaluation is done
        }
        return solutionJson(stored, false);
    }

    /** A zip (by its signature) holds the files below src/; any other file is the task's template file. */
    private static Map<String, byte[]> solutionFiles(StandinData.Task task, Json.Part file) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        byte[] content = file.content();
        if (content.length >= 4 && content[0] == 'P' && content[1] == 'K' && content[2] == 3 && content[3] == 4) {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(content))) {
                for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                    if (entry.isDirectory()) continue;
                    String name = entry.getName().replace('\\', '/');
                    while (name.startsWith("./") || name.startsWith("/")) name = name.substring(name.indexOf('/') + 1);
                    if (name.startsWith("src/")) name = name.substring(4);
                    if (name.isEmpty() || name.contains("../")) continue;
                    files.put(name, zip.readAllBytes());
                }
            }
        } else {
            String path = task.template().map(f -> f.path)
                    .orElse(file.fileName() == null || file.fileName().isBlank() ? "Solution.java" : file.fileName());
            files.put(path, content);
        }
        if (files.isEmpty()) throw new SubatoServer.ApiException(400, SubatoServer.VALIDATION_FAILURE, "empty solution");
        return files;
    }

    private long attemptsOf(long userId, long exerciseId, long taskId) {
        return solutions.stream().filter(s -> s.userId != null && s.userId == userId && s.exerciseId == exerciseId
                && s.taskId == taskId).count();
    }

    private Object page(SubatoServer.Call call) {
        Map<String, String> q = call.query();
        Long exerciseId = q.containsKey("exerciseId") ? call.queryId("exerciseId") : null;
        Long taskId = q.containsKey("taskId") ? call.queryId("taskId") : null;
        int page = intParam(q, "page", 0), size = intParam(q, "size", 20);
        if (page < 0 || size < 1) throw new SubatoServer.ApiException(400, SubatoServer.VALIDATION_FAILURE, "bad page or size");
        String[] sort = q.getOrDefault("sort", "submittedAt,desc").split(",");
        if (!sort[0].equals("submittedAt") && !sort[0].equals("id")) {
            throw new SubatoServer.ApiException(400, SubatoServer.VALIDATION_FAILURE, "cannot sort by " + sort[0]);
        }
        boolean descending = sort.length > 1 && sort[1].equalsIgnoreCase("desc");
        Comparator<Stored> order = sort[0].equals("id") ? Comparator.comparingLong(s -> s.id)
                : Comparator.comparing((Stored s) -> s.submittedAt).thenComparingLong(s -> s.id);
        if (descending) order = order.reversed();

        long userId = call.user().id;
        List<Stored> all = solutions.stream()
                .filter(s -> s.userId != null && s.userId == userId)
                .filter(s -> exerciseId == null || s.exerciseId == exerciseId)
                .filter(s -> taskId == null || s.taskId == taskId)
                .sorted(order).toList();
        int from = (int) Math.min((long) page * size, all.size()), to = Math.min(from + size, all.size());
        List<Object> content = new ArrayList<>();
        for (Stored s : all.subList(from, to)) content.add(solutionJson(s, false));
        int totalPages = (all.size() + size - 1) / size;

        Map<String, Object> sortJson = new LinkedHashMap<>();
        sortJson.put("empty", false);
        sortJson.put("unsorted", false);
        sortJson.put("sorted", true);
        Map<String, Object> pageable = new LinkedHashMap<>();
        pageable.put("offset", (long) page * size);
        pageable.put("sort", sortJson);
        pageable.put("paged", true);
        pageable.put("unpaged", false);
        pageable.put("pageNumber", page);
        pageable.put("pageSize", size);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("content", content);
        json.put("pageable", pageable);
        json.put("totalPages", totalPages);
        json.put("totalElements", all.size());
        json.put("last", page >= totalPages - 1);
        json.put("size", size);
        json.put("number", page);
        json.put("sort", sortJson);
        json.put("numberOfElements", content.size());
        json.put("first", page == 0);
        json.put("empty", content.isEmpty());
        return json;
    }

    private Object detail(SubatoServer.Call call) {
        long id = call.id("solutionId");
        Stored stored = solutions.stream().filter(s -> s.id == id).findFirst()
                .orElseThrow(() -> new SubatoServer.ApiException(404, null, "solution not found: " + id));
        boolean own = stored.userId != null && stored.userId == call.user().id;
        if (!own && !api.isStaff(call.user(), api.exercise(stored.exerciseId))) {
            throw new SubatoServer.ApiException(403, null, "not your solution");
        }
        return solutionJson(stored, true);
    }

    /** The user's submission to an exercise, as a list of none or one. */
    private Object submissions(SubatoServer.Call call) {
        long exerciseId = call.queryId("exerciseId"), userId = call.queryId("userId");
        StandinData.Exercise exercise = api.exercise(exerciseId);
        checkOwnOrStaff(call, userId, exercise);
        Long id = submissionIds.get(exerciseId + "/" + userId);
        if (id == null) return List.of();
        return List.of(submissionJson(id, exercise, userId, false));
    }

    private Object submission(SubatoServer.Call call) {
        long id = call.id("submissionId");
        String key = submissionIds.entrySet().stream().filter(e -> e.getValue() == id).map(Map.Entry::getKey).findFirst()
                .orElseThrow(() -> new SubatoServer.ApiException(404, null, "submission not found: " + id));
        StandinData.Exercise exercise = api.exercise(Long.parseLong(key.substring(0, key.indexOf('/'))));
        long userId = Long.parseLong(key.substring(key.indexOf('/') + 1));
        checkOwnOrStaff(call, userId, exercise);
        return submissionJson(id, exercise, userId, true);
    }

    private void checkOwnOrStaff(SubatoServer.Call call, long userId, StandinData.Exercise exercise) {
        if (call.user().id != userId && !api.isStaff(call.user(), exercise)) {
            throw new SubatoServer.ApiException(403, null, "not your submission");
        }
    }

    /** With attempts: one entry per solution handed in, oldest first, each with its running number for that task. */
    private Map<String, Object> submissionJson(long id, StandinData.Exercise exercise, long userId, boolean withAttempts) {
        List<Stored> own = solutions.stream().filter(s -> s.userId != null && s.userId == userId && s.exerciseId == exercise.id).toList();
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", id);
        json.put("exercise", api.exerciseJson(exercise));
        json.put("submittedBy", data.userById(userId).map(api::userJson).orElse(null));
        json.put("submittedAt", own.isEmpty() ? null : own.get(own.size() - 1).submittedAt);
        if (withAttempts) {
            Map<Long, Integer> perTask = new LinkedHashMap<>();
            List<Map<String, Object>> attempts = new ArrayList<>();
            for (Stored s : own) {
                Map<String, Object> attempt = new LinkedHashMap<>();
                attempt.put("taskId", s.taskId);
                attempt.put("exerciseId", s.exerciseId);
                attempt.put("attempts", perTask.merge(s.taskId, 1, Integer::sum));
                attempts.add(attempt);
            }
            json.put("attempts", attempts);
        }
        return json;
    }

    /** The api.dto Solution (summary) or SolutionDetail shape. */
    private Map<String, Object> solutionJson(Stored s, boolean detail) {
        StandinData.Exercise exercise = api.exercise(s.exerciseId);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", s.id);
        json.put("submittedBy", s.userId == null ? null : data.userById(s.userId).map(api::userJson).orElse(null));
        json.put("submittedAt", s.submittedAt);
        json.put("exercise", api.exerciseJson(exercise));
        json.put("task", data.task(s.taskId).map(api::taskJson).orElse(null));
        json.put("evalState", evalStateJson(s.outcome(), detail));
        json.put("acceptanceEvalState", null);
        json.put("delayed", s.delayed);
        json.put("attemptsExceeded", s.attemptsExceeded);
        json.put("commentsCount", 0);
        json.put("submittedWith", s.submittedWith);
        return json;
    }

    private Map<String, Object> evalStateJson(Evaluator.Outcome outcome, boolean detail) {
        if (outcome == null) return null;
        Map<String, Object> state = new LinkedHashMap<>();
        if (outcome.failed()) {
            state.put("rating", BAD);
            state.put("failed", true);
            state.put("result", null);
            return state;
        }
        Evaluator.Tests tests = outcome.tests();
        int total = tests == null ? 0 : tests.cases().size();
        long passed = tests == null ? 0 : tests.passed();
        double correctness = total == 0 ? 0 : (double) passed / total;
        boolean allPassed = outcome.compilation().compiling() && total > 0 && passed == total;
        state.put("rating", allPassed ? GOOD : passed > 0 ? OK : BAD);
        state.put("failed", false);

        Map<String, Object> compilation = new LinkedHashMap<>();
        compilation.put("compiling", outcome.compilation().compiling());
        if (detail) compilation.put("output", outcome.compilation().output());
        Map<String, Object> test = null;
        if (tests != null) {
            test = new LinkedHashMap<>();
            if (detail) {
                List<Object> testcases = new ArrayList<>();
                for (Evaluator.Case c : tests.cases()) testcases.add(testcaseJson(c));
                test.put("testsuite", Collections.singletonMap("testcases", testcases));
                test.put("correctness", correctness);
                test.put("output", tests.output());
            } else {
                test.put("testcases", total);
                test.put("failed", total - passed);
                test.put("passed", passed);
                test.put("correctness", correctness);
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("test", test);
        result.put("compilation", compilation);
        state.put("result", result);
        return state;
    }

    /** The api.dto Testcase shape; the Result's "status" property names its kind. */
    private static Map<String, Object> testcaseJson(Evaluator.Case c) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("status", c.status());
        if (c.status().equals("failure") || c.status().equals("error")) {
            result.put("message", c.message());
            result.put("details", c.details());
        } else if (c.status().equals("timeout")) {
            result.put("timeout", c.timeoutSeconds());
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", c.className() + "#" + c.name());
        json.put("name", c.name());
        json.put("className", c.className());
        json.put("result", result);
        json.put("stdout", c.stdout());
        json.put("stderr", c.stderr());
        return json;
    }

    private static int intParam(Map<String, String> q, String name, int fallback) {
        String value = q.get(name);
        if (value == null || value.isBlank()) return fallback;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new SubatoServer.ApiException(400, SubatoServer.VALIDATION_FAILURE, "not a number: " + name);
        }
    }
}
