// Stands in for all outside servers the plugin talks to: starts the sign-in, Subato API and research-backend stand-ins
// (HTTP) and the NTP stand-in (UDP) on loopback ports.
package standin.servers;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry point for the README command (main, fixed ports) and for tests (start on free ports, change state, stop).
 * Default ports: sign-in 18080, Subato API 18081, research backend 18082, NTP 18123 (UDP).
 */
public class StandinServers {

    public static final String HOST = "127.0.0.1";
    public static final int SIGN_IN_PORT = 18080, SUBATO_PORT = 18081, RESEARCH_PORT = 18082, NTP_PORT = 18123;

    private final StandinData data;
    private final Tokens tokens;
    private final ExecutorService executor;
    private final ExecutorService evaluations;
    private final List<HttpServer> started = new ArrayList<>();
    private final HttpServer signIn;
    private final HttpServer subato;
    private final HttpServer research;
    private final Solutions solutions;
    private final ResearchServer researchBackend;
    private final NtpServer ntp;

    private StandinServers(int signInPort, int subatoPort, int researchPort, int ntpPort) throws IOException {
        data = StandinData.load();
        tokens = new Tokens(data);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-servers");
            t.setDaemon(true);
            return t;
        });
        evaluations = Executors.newFixedThreadPool(2, r -> {
            Thread t = new Thread(r, "standin-evaluation");
            t.setDaemon(true);
            return t;
        });
        try {
            signIn = bind(signInPort);
            new SignInServer(data, tokens).register(signIn);
            subato = bind(subatoPort);
            SubatoServer api = new SubatoServer(data, tokens);
            solutions = new Solutions(data, api, evaluations);
            api.register(subato);
            research = bind(researchPort);
            researchBackend = new ResearchServer();
            researchBackend.register(research);
            ntp = new NtpServer(HOST, ntpPort);
        } catch (IOException | RuntimeException e) {
            started.forEach(s -> s.stop(0));
            executor.shutdownNow();
            evaluations.shutdownNow();
            throw e;
        }
        started.forEach(HttpServer::start);
        ntp.start();
    }

    private HttpServer bind(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
        server.setExecutor(executor);
        started.add(server);
        return server;
    }

    /** Starts the servers; port 0 picks a free port. The research backend and NTP stand-ins start on free ports. */
    public static StandinServers start(int signInPort, int subatoPort) {
        return start(signInPort, subatoPort, 0, 0);
    }

    /** Starts all four servers; port 0 picks a free port. */
    public static StandinServers start(int signInPort, int subatoPort, int researchPort, int ntpPort) {
        try {
            return new StandinServers(signInPort, subatoPort, researchPort, ntpPort);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getSignInPort() {
        return signIn.getAddress().getPort();
    }

    public int getSubatoPort() {
        return subato.getAddress().getPort();
    }

    public int getResearchPort() {
        return research.getAddress().getPort();
    }

    /** UDP port of the NTP stand-in. */
    public int getNtpPort() {
        return ntp.getPort();
    }

    /** Base URL of the sign-in stand-in; the token endpoint is /realms/{realm}/protocol/openid-connect/token below it. */
    public String getSignInUrl() {
        return "http://" + HOST + ":" + getSignInPort();
    }

    public String getSubatoUrl() {
        return "http://" + HOST + ":" + getSubatoPort();
    }

    /** Base URL of the research-backend stand-in; batches are posted to /upload below it. */
    public String getResearchUrl() {
        return "http://" + HOST + ":" + getResearchPort();
    }

    /** The live data all servers read on every request; tests may change users, tasks and settings in place. */
    public StandinData getData() {
        return data;
    }

    public StandinData.User getUser(String loginName) {
        return data.userByLogin(loginName).orElseThrow(() -> new IllegalArgumentException("no user " + loginName));
    }

    public void setAccessTokenSeconds(int seconds) {
        data.accessTokenSeconds = seconds;
    }

    /** How long POST /solution/submit waits for the evaluation (0 = answer at once, results later from GET /solution/{id}). */
    public void setSubmitWaitSeconds(int seconds) {
        data.submitWaitSeconds = seconds;
    }

    /** A solution handed in to the Subato stand-in; userId is null for an anonymous one, files are by path below src/. */
    public record SubmittedSolution(long id, Long userId, long exerciseId, long taskId, String comment, boolean lateSubmit,
                                    boolean delayed, boolean attemptsExceeded, Map<String, byte[]> files,
                                    boolean evaluated) {
    }

    /** All solutions handed in so far, oldest first. */
    public List<SubmittedSolution> getSolutions() {
        return solutions.solutions.stream().map(s -> new SubmittedSolution(s.id, s.userId, s.exerciseId, s.taskId,
                s.comment, s.lateSubmit, s.delayed, s.attemptsExceeded, s.files, s.outcome() != null)).toList();
    }

    /** The batches the research backend accepted, oldest first, with their records decrypted. */
    public List<ResearchServer.ReceivedBatch> getReceivedBatches() {
        return List.copyOf(researchBackend.batches);
    }

    /** Number of POST /upload requests the research backend got, including refused ones. */
    public int getUploadRequestCount() {
        return researchBackend.requests.get();
    }

    /** Makes the research backend answer every upload with this status (e.g. 400 or 500) until set to 0. */
    public void setResearchStatus(int status) {
        researchBackend.force(status, status == 0 ? 0 : -1);
    }

    /** Makes the research backend answer the next {@code times} uploads with this status, then accept again. */
    public void setResearchStatus(int status, int times) {
        researchBackend.force(status, times);
    }

    /** Shifts the NTP stand-in's clock against this machine's by the given milliseconds. */
    public void setNtpOffsetMillis(long offsetMillis) {
        ntp.offsetMillis = offsetMillis;
    }

    public void stop() {
        started.forEach(s -> s.stop(0));
        ntp.stop();
        executor.shutdownNow();
        evaluations.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        StandinServers servers = start(SIGN_IN_PORT, SUBATO_PORT, RESEARCH_PORT, NTP_PORT);
        System.out.println("sign-in stand-in:          " + servers.getSignInUrl() + "/realms/{realm}/protocol/openid-connect/token");
        System.out.println("Subato API stand-in:       " + servers.getSubatoUrl());
        System.out.println("research backend stand-in: " + servers.getResearchUrl() + "/upload");
        System.out.println("NTP stand-in (UDP):        " + HOST + ":" + servers.getNtpPort());
        Runtime.getRuntime().addShutdownHook(new Thread(servers::stop));
        Thread.currentThread().join();
    }
}
