package app.aurora;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Test routing for the app's https hosts. By default they reach the stand-in (stubs/server) through
 * its relay, as set by pom.xml; {@link #down} makes a host unreachable and {@link Scripted} answers
 * for a host with a body the test sets, through the same kind of CONNECT tunnel and certificate.
 */
class Servers {
    static final String PRIMARY = "www.forecast-server.example", BACKUP = "www.forecast-backup.example";
    /**
     * Maps a host to a loopback proxy port; concurrent because the client's threads read it while
     * tests change it.
     */
    static final Map<String, Integer> routes = new ConcurrentHashMap<>();
    static ProxySelector standIn;

    static void install() {
        // Saved only on the first install, so a later install never saves this class's own
        // selector and sends unrouted hosts round in a loop.
        if (standIn == null) standIn = ProxySelector.getDefault();
        // Drops the routes left by an earlier test.
        routes.clear();
        ProxySelector.setDefault(new ProxySelector() {
            @Override public List<Proxy> select(URI uri) {
                Integer port = routes.get(uri.getHost());
                // An HTTP-type proxy means HTTPS traffic is tunnelled through a CONNECT request,
                // which Scripted answers.
                return port == null ? standIn.select(uri) : List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
            }
            // Failures are not reported back, so a downed host simply fails the request.
            @Override public void connectFailed(URI uri, SocketAddress sa, IOException e) { }
        });
    }

    static void uninstall() {
        ProxySelector.setDefault(standIn);
    }

    /** Port 1: nothing listens there, so the connection is refused. */
    static void down(String host) {
        routes.put(host, 1);
    }

    /** The smallest forecast document the app accepts, with keys replaced (or removed by null): key, JSON, ... */
    static String doc(String... keysAndValues) throws JSONException {
        JSONObject d = new JSONObject("{\"kpForecasts\":{\"minutely\":[],\"hourly\":[],\"daily\":[]},\"solarWindSpeeds\":[],"
            + "\"solarWindConditions\":[],\"bestLocations\":[],\"reportedViewings\":[],\"satelliteLongitudesUseBackup\":[],\"images\":[]}");
        // Values are parsed as JSON, so "7.5" becomes a number and "[...]" an array; an odd number
        // of arguments throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2)
            if (keysAndValues[i + 1] == null) d.remove(keysAndValues[i]);
            else d.put(keysAndValues[i], new JSONTokener(keysAndValues[i + 1]).nextValue());
        return "<--STARTOFCONTENT-->" + d + "<--ENDOFCONTENT-->";
    }

    /** Lines of the stand-in's request log that contain the text. */
    static List<String> logged(String text) throws IOException {
        List<String> lines = new ArrayList<>();
        // The whole log is read each time, so it also holds lines from earlier tests and runs;
        // callers use unique text or compare counts.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("standin.log"))))
            if (line.contains(text)) lines.add(line);
        return lines;
    }

    /** Runs the main looper until done holds, for up to 20 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            // Robolectric runs main-looper tasks, such as runOnUiThread posts, only when idled, so
            // waiting without this would never see UI-thread results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A condition still false after the last try fails the test here.
        assertTrue(done.getAsBoolean());
    }

    /** Answers every request with {@link #body} (and {@link #headers}), counting them. */
    static class Scripted {
        /**
         * Volatile because the serving threads read what the test thread writes.
         */
        volatile String body = "", headers = "";
        /**
         * Guarded by its own monitor, since several connections may be served at once.
         */
        final List<String> requests = new ArrayList<>();
        final ServerSocket socket;
        final SSLSocketFactory tls;

        Scripted(String... hosts) throws Exception {
            // server.p12 lies in the same directory as the trust store, so the client trusts this
            // certificate.
            Path dir = Paths.get(System.getProperty("javax.net.ssl.trustStore")).getParent();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(dir.resolve("server.p12"))) { ks.load(in, "changeit".toCharArray()); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");   // Robolectric's Conscrypt, as the app's client uses
            // No trust managers are given, since the server does not ask the client for a
            // certificate.
            ssl.init(kmf.getKeyManagers(), null, null);
            tls = ssl.getSocketFactory();
            // Port 0 takes any free port, and binding to loopback keeps the server local.
            socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread accept = new Thread(() -> {
                // Each connection gets its own thread; the loop ends only if accept fails.
                try { while (true) { Socket c = socket.accept(); new Thread(() -> serve(c)).start(); } } catch (IOException e) { }
            });
            // A daemon thread, so the accept loop never keeps the test JVM alive.
            accept.setDaemon(true);
            accept.start();
            // A later Scripted for the same host replaces this one's route.
            for (String host : hosts) routes.put(host, socket.getLocalPort());
        }

        void serve(Socket c) {
            try (Socket s = c) {
                // The first head is the proxy's CONNECT; after the 200 reply, the same socket
                // carries TLS with this side as the server.
                head(s.getInputStream());
                s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
                // autoClose is false: the plain socket is closed by the try block, after the TLS
                // socket.
                SSLSocket t = (SSLSocket) tls.createSocket(s, null, s.getPort(), false);
                t.setUseClientMode(false);
                String request = head(t.getInputStream());
                // A body is read only when a Content-Length header is present, matched in any
                // case; "Content-Length: 11" reads 11 more bytes onto the request text.
                Matcher m = Pattern.compile("(?i)content-length: *(\\d+)").matcher(request);
                if (m.find()) request += new String(t.getInputStream().readNBytes(Integer.parseInt(m.group(1))), StandardCharsets.UTF_8);
                synchronized (requests) { requests.add(request); }
                byte[] b = body.getBytes(StandardCharsets.UTF_8);
                // The test's headers follow the real Content-Length, so a header naming another
                // length yields two conflicting values; Connection: close makes each request open
                // a new tunnel.
                t.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + b.length + "\r\nConnection: close\r\n" + headers + "\r\n").getBytes());
                t.getOutputStream().write(b);
                t.getOutputStream().flush();
                t.close();
            } catch (IOException e) { }
        }

        int count() {
            synchronized (requests) { return requests.size(); }
        }

        static String head(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads byte by byte so nothing past the blank line is consumed: after CONNECT the
            // next bytes are the TLS handshake, which a buffered reader would swallow.
            while (!out.toString().endsWith("\r\n\r\n")) {
                int b = in.read();
                // End of stream before the blank line throws, and serve then drops the connection
                // silently.
                if (b < 0) throw new IOException("closed");
                out.write(b);
            }
            return out.toString();
        }
    }
}
