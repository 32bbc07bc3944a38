// Stands in for the research-data (fides) backend: POST /upload takes a batch of event records, plain JSON or
// AES-encrypted with an RSA-encrypted session key and IV, decrypts them with fides-private-key.pem and keeps them.
package standin.servers;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

/** Received batches and the forced answer are public through StandinServers for tests. */
public class ResearchServer {

    /** One received record: the event as decrypted JSON, and for an encrypted record the key checksum it named. */
    public record ReceivedRecord(boolean encrypted, String publicKeyChecksum, JsonNode event) {
        /** The event's type property, e.g. "login" or "fileSave". */
        public String type() {
            return event.path("type").asText(null);
        }
    }

    public record ReceivedBatch(String systemId, List<String> pseudonyms, List<String> roles, List<Long> staffMemberships,
                                List<ReceivedRecord> records) {
    }

    /** A batch the backend cannot read; answered with 400. */
    private static class Unreadable extends Exception {
        Unreadable(String message) {
            super(message);
        }
    }

    private static final OAEPParameterSpec OAEP_SHA256 = new OAEPParameterSpec(
            "SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT);

    final List<ReceivedBatch> batches = new CopyOnWriteArrayList<>();
    /** Every POST /upload, answered or refused. */
    final AtomicInteger requests = new AtomicInteger();
    /** Answer status forced on the next forcedTimes uploads (0 = none; forcedTimes < 0 = until changed). */
    private volatile int forcedStatus;
    private final AtomicInteger forcedTimes = new AtomicInteger();
    private volatile PrivateKey privateKey;

    void register(HttpServer server) {
        server.createContext("/", this::handle);
    }

    synchronized void force(int status, int times) {
        forcedStatus = status;
        forcedTimes.set(times);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!ex.getRequestURI().getPath().equals("/upload")) {
                Json.send(ex, 404, Map.of("error", "not found"));
                return;
            }
            if (!ex.getRequestMethod().equals("POST")) {
                Json.send(ex, 405, Map.of("error", "method not allowed"));
                return;
            }
            requests.incrementAndGet();
            byte[] body = ex.getRequestBody().readAllBytes();
            Integer forced = takeForced();
            if (forced != null) {
                Json.send(ex, forced, Map.of("error", "forced status " + forced));
                return;
            }
            ReceivedBatch batch = read(body);
            batches.add(batch);
            Json.send(ex, 200, Map.of("received", batch.records().size()));
        } catch (Unreadable e) {
            Json.send(ex, 400, Map.of("error", e.getMessage()));
        } catch (Exception e) {
            Json.send(ex, 500, Map.of("error", String.valueOf(e)));
        }
    }

    private synchronized Integer takeForced() {
        int times = forcedTimes.get();
        if (forcedStatus == 0 || times == 0) return null;
        if (times > 0) forcedTimes.decrementAndGet();
        return forcedStatus;
    }

    private ReceivedBatch read(byte[] body) throws Unreadable, GeneralSecurityException, IOException {
        JsonNode root;
        try {
            root = Json.MAPPER.readTree(body);
        } catch (IOException e) {
            throw new Unreadable("body is not JSON");
        }
        if (root == null || !root.isObject()) throw new Unreadable("body is not a JSON object");
        if (!root.path("records").isArray()) throw new Unreadable("records missing");
        if (!root.path("systemId").isTextual() || root.path("systemId").asText().isBlank()) throw new Unreadable("systemId missing");
        if (!root.path("pseudonyms").isArray()) throw new Unreadable("pseudonyms missing");
        List<ReceivedRecord> records = new ArrayList<>();
        for (JsonNode record : root.path("records")) {
            if (!record.path("rawEvent").isTextual()) throw new Unreadable("record without rawEvent");
            JsonNode encryption = record.path("encryption");
            String raw = record.path("rawEvent").asText();
            String checksum = null;
            if (!encryption.isMissingNode() && !encryption.isNull()) {
                checksum = encryption.path("publicKeyChecksum").asText(null);
                raw = decrypt(raw, encryption);
            }
            JsonNode event;
            try {
                event = Json.MAPPER.readTree(raw);
            } catch (IOException e) {
                throw new Unreadable("rawEvent is not JSON");
            }
            if (event == null || !event.isObject() || !event.path("type").isTextual()) throw new Unreadable("rawEvent is not an event");
            records.add(new ReceivedRecord(checksum != null, checksum, event));
        }
        return new ReceivedBatch(root.path("systemId").asText(), strings(root.path("pseudonyms")),
                strings(root.path("roles")), longs(root.path("staffMemberships")), List.copyOf(records));
    }

    /** RSA-OAEP (SHA-256) opens the session key and IV, AES/CBC/PKCS5 the event; all values are Base64. */
    private String decrypt(String rawEvent, JsonNode encryption) throws Unreadable, IOException, GeneralSecurityException {
        PrivateKey key = privateKey();
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
            rsa.init(Cipher.DECRYPT_MODE, key, OAEP_SHA256);
            byte[] sessionKey = rsa.doFinal(Base64.getDecoder().decode(encryption.path("encryptedSessionKey").asText("")));
            rsa.init(Cipher.DECRYPT_MODE, key, OAEP_SHA256);
            byte[] iv = rsa.doFinal(Base64.getDecoder().decode(encryption.path("encryptedIV").asText("")));
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessionKey, "AES"), new IvParameterSpec(iv));
            return new String(aes.doFinal(Base64.getDecoder().decode(rawEvent)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Unreadable("record cannot be decrypted: " + e.getMessage());
        }
    }

    private PrivateKey privateKey() throws IOException, GeneralSecurityException {
        if (privateKey == null) {
            try (InputStream in = ResearchServer.class.getResourceAsStream("/fides-private-key.pem")) {
                if (in == null) throw new IOException("fides-private-key.pem not on the classpath");
                String pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII)
                        .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
                privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
            }
        }
        return privateKey;
    }

    private static List<String> strings(JsonNode array) {
        List<String> values = new ArrayList<>();
        for (JsonNode n : array) values.add(n.asText());
        return List.copyOf(values);
    }

    private static List<Long> longs(JsonNode array) {
        List<Long> values = new ArrayList<>();
        for (JsonNode n : array) values.add(n.asLong());
        return List.copyOf(values);
    }
}
