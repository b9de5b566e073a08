package testsupport;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import app.network.ApiUrls;

/** An HTTP server on 127.0.0.1 for the tests, with the app's server setting pointed at it. */
public class LocalServer {

    public interface Responder {
        /** Answers one request: the status and body, from its path, query and body. */
        Object[] answer(String method, String path, String query, String body);
    }

    private final HttpServer server;
    /**
     * This is read when the object is built, before the constructor overwrites the property, so
     * stop() can put back what was there, or clear it if it was unset.
     */
    private final String previousBase = System.getProperty(ApiUrls.PROPERTY_SERVER_BASE);
    public volatile String lastPath;
    public volatile String lastQuery;
    public volatile String lastBody;

    public LocalServer(final Responder responder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                lastPath = exchange.getRequestURI().getPath();
                lastQuery = exchange.getRequestURI().getRawQuery();
                lastBody = read(exchange.getRequestBody());
                Object[] answer = responder.answer(exchange.getRequestMethod(), lastPath, lastQuery, lastBody);
                // answer[0] must be an Integer status. answer[1] goes out as raw bytes when it is
                // a byte[], and otherwise as its string form in UTF-8, so {404, ""} sends an empty
                // body.
                byte[] bytes = answer[1] instanceof byte[] ? (byte[]) answer[1] : String.valueOf(answer[1]).getBytes("UTF-8");
                // A length of 0, as for an empty reply, makes the JDK server use chunked encoding
                // instead of a fixed-length empty body.
                exchange.sendResponseHeaders((Integer) answer[0], bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        System.setProperty(ApiUrls.PROPERTY_SERVER_BASE, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Answers reply (status 200) on path, 404 elsewhere. */
    public static LocalServer answering(final String path, final String reply) throws IOException {
        return new LocalServer(new Responder() {
            @Override
            public Object[] answer(String method, String requestPath, String query, String body) {
                return path.equals(requestPath) ? new Object[]{200, reply} : new Object[]{404, ""};
            }
        });
    }

    public void stop() {
        if (previousBase == null) {
            System.clearProperty(ApiUrls.PROPERTY_SERVER_BASE);
        } else {
            System.setProperty(ApiUrls.PROPERTY_SERVER_BASE, previousBase);
        }
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** Runs the main looper until the condition holds (background work posts its results there). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The wait gives up 10 seconds after the call. Each round runs what is posted to the main
        // looper, then sleeps 20 ms so background threads can make progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
