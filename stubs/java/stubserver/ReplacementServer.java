/*
 * Stand-in for the servers the app talks to (the shell's REST server, the core's API and the
 * speech recognizer), which can't be had. A small HTTP server on 127.0.0.1 that does their work
 * on the data it keeps: the seed file stubserver/seed.json and what the app sends it.
 * Requests reach it in proxy form (absolute URL) through the JVM's http.proxyHost/http.proxyPort,
 * so the app's own addresses stay as written; it answers them by their path.
 * It reads HTTP/1.1 itself, leniently: the app's form posts carry a header named "Content Type"
 * (with a space), which the JDK's own HTTP server refuses with 400.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public final class ReplacementServer {

    /** One area of the API; answers the requests whose path it knows and returns true. */
    public interface Api {
        boolean handle(Exchange ex) throws IOException;
    }

    static final Logger LOG = Logger.getLogger("stubserver");

    private final ServerSocket socket;
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stubserver");
        t.setDaemon(true);
        return t;
    });
    private volatile boolean stopped;
    private final java.util.Set<Socket> connections = java.util.concurrent.ConcurrentHashMap.newKeySet();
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
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts a server on the given port of 127.0.0.1 (0 picks a free one). */
    public static ReplacementServer start(int port) throws IOException {
        ReplacementServer server = new ReplacementServer(port);
        server.threads.execute(server::accept);
        return server;
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket connection = socket.accept();
                threads.execute(() -> serve(connection));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers the requests of one connection, one after the other, until it closes. */
    private void serve(Socket connection) {
        connections.add(connection);
        try (Socket c = connection) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            String requestLine;
            while ((requestLine = readLine(in)) != null) {
                if (requestLine.isEmpty()) {
                    continue;
                }
                String[] parts = requestLine.split(" ");
                Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (String line; !(line = readLine(in)).isEmpty(); ) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                    }
                }
                Exchange ex = new Exchange(parts[0], parts[1], headers, readBody(in, headers), out);
                dispatch(ex);
                if ("close".equalsIgnoreCase(headers.get("Connection"))) {
                    return;
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            connections.remove(connection);
        }
    }

    private void dispatch(Exchange ex) throws IOException {
        if (stopped) {
            ex.status(503);
            return;
        }
        try {
            for (Api api : apis) {
                if (api.handle(ex)) {
                    return;
                }
            }
            ex.status(404);
        } catch (RuntimeException e) {
            LOG.warning(ex.method() + " " + ex.path() + ": " + e);
            if (!ex.answered()) {
                ex.status(500);
            }
        }
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; ) {
                body.write(in.readNBytes(size));
                readLine(in);
            }
            readLine(in);
            return body.toByteArray();
        }
        String length = headers.get("Content-Length");
        return length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length.trim()));
    }

    /** A line without its CRLF, or null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b == -1) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    public int getPort() {
        return socket.getLocalPort();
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

    /** A body that the shell's clientVersion answers as it is, with status 200, instead of the version. */
    public void answerVersionWith(String body) {
        shell.versionBody = body;
    }

    /**
     * Closes the connections still open and answers every later request with 503. It keeps
     * listening until the JVM ends: a client whose proxy can't be reached would go to the app's
     * own addresses directly (OkHttp's last route), and those are never to be called.
     */
    public void stop() {
        stopped = true;
        for (Socket connection : connections) {
            try {
                connection.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
