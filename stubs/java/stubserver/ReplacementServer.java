/*
 * Stand-in for the servers the app talks to (the shell's REST server, the core's API and the
 * speech recognizer), which can't be had. A small HTTP server on 127.0.0.1 that does their work
 * on the data it keeps: the seed file stubserver/seed.json and what the app sends it.
 * Requests reach it in proxy form (absolute URL) through the JVM's http.proxyHost/http.proxyPort,
 * so the app's own addresses stay as written; it answers them by their path.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public final class ReplacementServer {

    /** One area of the API; answers the requests whose path it knows and returns true. */
    public interface Api {
        boolean handle(Exchange ex) throws IOException;
    }

    static final Logger LOG = Logger.getLogger("stubserver");

    private final HttpServer http;
    private final JsonObject seed;
    private final List<Api> apis;
    private final ShellApi shell;

    private ReplacementServer(int port) throws IOException {
        try (Reader r = new InputStreamReader(ReplacementServer.class.getResourceAsStream("seed.json"),
                StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        Accounts accounts = new Accounts(seed);
        shell = new ShellApi(seed, accounts);
        apis = List.of(new StudyApi(seed), shell, new ContentApi(seed, shell), new AccountApi(seed, accounts), new CoreApi(seed), new RecognizerApi(CoreApi.last()));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            Exchange ex = new Exchange(exchange);
            try {
                for (Api api : apis) {
                    if (api.handle(ex)) {
                        return;
                    }
                }
                ex.status(404);
            } catch (RuntimeException e) {
                LOG.warning(ex.method() + " " + ex.path() + ": " + e);
                ex.status(500);
            } finally {
                exchange.close();
            }
        });
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts a server on the given port of 127.0.0.1 (0 picks a free one). */
    public static ReplacementServer start(int port) throws IOException {
        ReplacementServer server = new ReplacementServer(port);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Points the JVM's HTTP proxy settings at this server, so every http:// request comes here. */
    public ReplacementServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        System.setProperty("http.nonProxyHosts", "");
        return this;
    }

    /** The app version that the shell's clientVersion announces from now on (JSON of Version_Up). */
    public void publishVersion(String versionJson) {
        shell.publishVersion(JsonParser.parseString(versionJson).getAsJsonObject());
    }

    public void stop() {
        http.stop(0);
    }
}
