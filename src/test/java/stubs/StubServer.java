package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Starts the server stand-in (stubs/server/server.py, standing in for the maker's servers) on a
 * free port of this machine for a test, and points the app's server setting at it (the system
 * property calendar.server.base read by app.network.ApiUrls). close() ends it and restores the
 * setting it found (the build points it at a closed port of this machine, so that no test reaches
 * the hosts the code names).
 *
 * <pre>
 * try (StubServer server = StubServer.start()) {
 *     ... the app's requests now reach server.base ...
 * }
 * </pre>
 */
public final class StubServer implements AutoCloseable {

    /** app.network.ApiUrls.PROPERTY_SERVER_BASE */
    public static final String PROPERTY_SERVER_BASE = "calendar.server.base";

    private final Process process;
    public final String base;
    private final String previous;

    private StubServer(Process process, String base, String previous) {
        this.process = process;
        this.base = base;
        this.previous = previous;
    }

    public static StubServer start() throws IOException {
        File script = new File(System.getProperty("basedir", "."), "stubs/server/server.py");
        Process process = new ProcessBuilder("python3", script.getAbsolutePath(), "0")
                .redirectError(ProcessBuilder.Redirect.INHERIT)
                .start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line = out.readLine();
        if (line == null || !line.startsWith("serving on ")) {
            process.destroy();
            throw new IOException("server stand-in did not start: " + line);
        }
        String base = line.substring("serving on ".length()).trim();
        String previous = System.getProperty(PROPERTY_SERVER_BASE);
        System.setProperty(PROPERTY_SERVER_BASE, base);
        return new StubServer(process, base, previous);
    }

    @Override
    public void close() {
        if (previous == null) {
            System.clearProperty(PROPERTY_SERVER_BASE);
        } else {
            System.setProperty(PROPERTY_SERVER_BASE, previous);
        }
        process.destroy();
    }
}
