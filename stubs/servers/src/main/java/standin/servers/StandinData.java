// Stands in for the Subato server's database: users (and later terms, courses, exercises, tasks) read from standin-data.json.
package standin.servers;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.databind.JsonNode;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Shared, mutable state of the stand-in servers. Fields are public so tests can change them while the servers run. */
public class StandinData {

    /** Lifetime of issued access tokens in seconds (0 = already expired when issued). */
    public volatile int accessTokenSeconds = 300;

    public volatile CopyOnWriteArrayList<User> users = new CopyOnWriteArrayList<>();

    /** Top-level sections of the data file that have no typed field yet. */
    private final Map<String, JsonNode> other = new ConcurrentHashMap<>();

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

    public static StandinData load() {
        try (InputStream in = StandinData.class.getResourceAsStream("/standin-data.json")) {
            if (in == null) throw new IllegalStateException("standin-data.json not on the classpath");
            return Json.MAPPER.readValue(in, StandinData.class);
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

    @JsonAnySetter
    public void setOther(String key, JsonNode value) {
        other.put(key, value);
    }

    @JsonAnyGetter
    public Map<String, JsonNode> getOther() {
        return other;
    }
}
