// Stands in for the Subato server's database: users, terms, courses, exercises and tasks read from standin-data.json,
// the tasks' files read from resources/tasks/{taskId}/{type}/{path}.
package standin.servers;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/** Shared, mutable state of the stand-in servers. Fields are public so tests can change them while the servers run. */
public class StandinData {

    /** Lifetime of issued access tokens in seconds (0 = already expired when issued). */
    public volatile int accessTokenSeconds = 300;

    /** Time one test method may run before it counts as a timeout. */
    public volatile int testTimeoutSeconds = 3;

    /** How long POST /solution/submit waits for the evaluation before it answers the solution without results. */
    public volatile int submitWaitSeconds = 8;

    public volatile CopyOnWriteArrayList<User> users = new CopyOnWriteArrayList<>();
    public volatile CopyOnWriteArrayList<Term> terms = new CopyOnWriteArrayList<>();
    public volatile CopyOnWriteArrayList<Course> courses = new CopyOnWriteArrayList<>();
    public volatile CopyOnWriteArrayList<Language> languages = new CopyOnWriteArrayList<>();
    public volatile CopyOnWriteArrayList<Exercise> exercises = new CopyOnWriteArrayList<>();
    public volatile CopyOnWriteArrayList<Task> tasks = new CopyOnWriteArrayList<>();

    public static class User {
        public volatile long id;
        public volatile String loginName;
        public volatile String name;
        public volatile String password;
        public volatile boolean consentedToCollection;
        public volatile LocalDateTime lastPasswordChange;
        public volatile List<String> roles = List.of();
        public volatile List<Long> staffMemberships = List.of();
    }

    public static class Term {
        public volatile long id;
        public volatile String name;
    }

    /** termId is null for a course outside any term. */
    public static class Course {
        public volatile long id;
        public volatile String name;
        public volatile String shortName;
        public volatile Long termId;
    }

    public static class Language {
        public volatile String id;
        public volatile String name;
    }

    public static class Exercise {
        public volatile long id;
        public volatile long courseId;
        public volatile String name;
        public volatile int orderNumber;
        public volatile String summary;
        /** "Binary" or "Points", sent as the ordinal. */
        public volatile String assessmentMode = "Binary";
        public volatile int reachablePoints;
        public volatile LocalDateTime dueTo;
        public volatile LocalDateTime visibleFrom;
        public volatile boolean visible = true;
        public volatile List<TaskInstance> tasks = List.of();
    }

    /** A task placed in an exercise; id is the task instance's own id. */
    public static class TaskInstance {
        public volatile long id;
        public volatile int orderNumber;
        public volatile long taskId;
    }

    public static class Task {
        public volatile long id;
        public volatile String name;
        public volatile String description;
        /** Number of solutions a student may hand in before a submission counts as late. */
        public volatile int attempts;
        public volatile String languageId;
        public volatile boolean supportedByEclipsePlugin;
        /** The task description as HTML, served by .../content. */
        public volatile String content;
        public volatile List<TaskFile> files = List.of();

        public Optional<TaskFile> template() {
            return files.stream().filter(f -> f.type.equals("TEMPLATE")).findFirst();
        }
    }

    /** One file of a task; type is a FileType name (TEMPLATE, INCLUDE, TEST, SOLUTION, MISC, ...). */
    public static class TaskFile {
        public volatile String path;
        public volatile String type;
        @JsonProperty("public")
        public volatile boolean isPublic;
    }

    public static StandinData load() {
        try (InputStream in = StandinData.class.getResourceAsStream("/standin-data.json")) {
            if (in == null) throw new IllegalStateException("standin-data.json not on the classpath");
            return Json.MAPPER.readValue(in, StandinData.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Content of a task file, kept under resources/tasks/{taskId}/{type in lower case}/{path}. */
    public byte[] fileContent(Task task, TaskFile file) {
        String resource = "/tasks/" + task.id + "/" + file.type.toLowerCase(Locale.ROOT) + "/" + file.path;
        try (InputStream in = StandinData.class.getResourceAsStream(resource)) {
            if (in == null) throw new IllegalStateException("missing task file " + resource);
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Optional<User> userByLogin(String loginName) {
        return users.stream().filter(u -> u.loginName.equals(loginName)).findFirst();
    }

    public Optional<User> userById(long id) {
        return users.stream().filter(u -> u.id == id).findFirst();
    }

    public Optional<Term> term(long id) {
        return terms.stream().filter(t -> t.id == id).findFirst();
    }

    public Optional<Course> course(long id) {
        return courses.stream().filter(c -> c.id == id).findFirst();
    }

    public Optional<Language> language(String id) {
        return languages.stream().filter(l -> l.id.equals(id)).findFirst();
    }

    public Optional<Exercise> exercise(long id) {
        return exercises.stream().filter(e -> e.id == id).findFirst();
    }

    public Optional<Task> task(long id) {
        return tasks.stream().filter(t -> t.id == id).findFirst();
    }
}
