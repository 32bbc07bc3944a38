// Stands in for all outside servers the plugin talks to: starts the sign-in and Subato API stand-ins on loopback ports.
package standin.servers;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry point for the README command (main, fixed ports) and for tests (start on free ports, change state, stop).
 * Default ports: sign-in 18080, Subato API 18081; 18082 (research backend) and UDP 18123 (NTP) are reserved.
 */
public class StandinServers {

    public static final String HOST = "127.0.0.1";
    public static final int SIGN_IN_PORT = 18080, SUBATO_PORT = 18081, RESEARCH_PORT = 18082, NTP_PORT = 18123;

    private final StandinData data;
    private final Tokens tokens;
    private final ExecutorService executor;
    private final HttpServer signIn;
    private final HttpServer subato;

    private StandinServers(int signInPort, int subatoPort) throws IOException {
        data = StandinData.load();
        tokens = new Tokens(data);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-servers");
            t.setDaemon(true);
            return t;
        });
        signIn = bind(signInPort);
        new SignInServer(data, tokens).register(signIn);
        try {
            subato = bind(subatoPort);
        } catch (IOException e) {
            signIn.stop(0);
            throw e;
        }
        new SubatoServer(data, tokens).register(subato);
        signIn.start();
        subato.start();
    }

    private HttpServer bind(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
        server.setExecutor(executor);
        return server;
    }

    /** Starts the servers; port 0 picks a free port. */
    public static StandinServers start(int signInPort, int subatoPort) {
        try {
            return new StandinServers(signInPort, subatoPort);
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

    /** Base URL of the sign-in stand-in; the token endpoint is /realms/{realm}/protocol/openid-connect/token below it. */
    public String getSignInUrl() {
        return "http://" + HOST + ":" + getSignInPort();
    }

    public String getSubatoUrl() {
        return "http://" + HOST + ":" + getSubatoPort();
    }

    /** The live data both servers read on every request; tests may change users and settings in place. */
    public StandinData getData() {
        return data;
    }

    public StandinData.User getUser(String loginName) {
        return data.userByLogin(loginName).orElseThrow(() -> new IllegalArgumentException("no user " + loginName));
    }

    public void setAccessTokenSeconds(int seconds) {
        data.accessTokenSeconds = seconds;
    }

    public void setRefreshTokenSeconds(int seconds) {
        tokens.refreshTokenSeconds = seconds;
    }

    public void stop() {
        signIn.stop(0);
        subato.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        StandinServers servers = start(SIGN_IN_PORT, SUBATO_PORT);
        System.out.println("sign-in stand-in:    " + servers.getSignInUrl() + "/realms/{realm}/protocol/openid-connect/token");
        System.out.println("Subato API stand-in: " + servers.getSubatoUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(servers::stop));
        Thread.currentThread().join();
    }
}
