/*
 * Harness for the HA tests. start() configures this JVM's node through system properties (ports,
 * appName web, a configured DB, and the HA watch enabled every second with the ALARMS list) and
 * then starts a single HAService. startChild launches further nodes as separate JVMs on the same
 * class path and waits until each answers. Requests share one HTTP/1.1 client with a 5 s timeout,
 * and json parses each reply body with Jackson. await polls a condition every 50 ms and fails the
 * test with an AssertionError at its deadline.
 */
package kd.bos.ha;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import kd.bos.framework.lifecycle.HAServiceLauncher;

/** Starts this JVM's node once, with the HA watch enabled, and other nodes as child processes. */
final class TestNode {
    /**
     * Four alarm entries; the third has no unit and the last is disabled.
     */
    static final String ALARMS = "[{\"category\":\"kd.metrics.test\",\"metricName\":\"requests\",\"unit\":\"Count\",\"enabled\":true},"
            + "{\"category\":\"test\",\"metricName\":\"delta\",\"unit\":\"Count\",\"enabled\":true},"
            + "{\"category\":\"test\",\"metricName\":\"gauge\",\"enabled\":true},"
            + "{\"category\":\"test\",\"metricName\":\"off\",\"unit\":\"Count\",\"enabled\":false}]";
    static final HAService SERVICE = new HAService();
    /**
     * Both ports are picked at class load, and start() then publishes them as properties.
     */
    static final int MONITOR_PORT = freePort();
    static final int EYE_PORT = freePort();
    private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

    /**
     * Read and written only inside the synchronized start().
     */
    private static boolean started;

    /** Starts this JVM's node on the first call. */
    static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        // All properties are set before SERVICE.start(), since the node reads its configuration
        // from them.
        System.setProperty("monitor.port", String.valueOf(MONITOR_PORT));
        System.setProperty("eye.port", String.valueOf(EYE_PORT));
        System.setProperty("appName", "web");
        System.setProperty("db.configured", "true");
        System.setProperty("ha.monitor.config.enable", "true");
        System.setProperty("ha.monitor.config.interval", "1");
        System.setProperty("ha.monitor.config.alarmList", ALARMS);
        SERVICE.start();
        // Waits up to 10 s for the node to report itself started.
        await(SERVICE::isStarted, 10_000);
    }

    private TestNode() {
    }

    static String monitor(String path) {
        return "http://localhost:" + MONITOR_PORT + path;
    }

    static String eye(String path) {
        return "http://localhost:" + EYE_PORT + path;
    }

    static HttpResponse<String> send(String method, String url, String body) throws Exception {
        // A null body is sent as an empty body; a reply slower than 5 s throws.
        HttpRequest.BodyPublisher publisher = body == null ? HttpRequest.BodyPublishers.noBody()
                : HttpRequest.BodyPublishers.ofString(body);
        return CLIENT.send(HttpRequest.newBuilder(URI.create(url)).method(method, publisher)
                .timeout(Duration.ofSeconds(5)).build(), HttpResponse.BodyHandlers.ofString());
    }

    static JsonNode json(String method, String url, String body) throws Exception {
        // The HTTP status is ignored; callers check the code field of the JSON instead.
        return new ObjectMapper().readTree(send(method, url, body).body());
    }

    static JsonNode get(String url) throws Exception {
        return json("GET", url, null);
    }

    /**
     * Any reply counts, even an error status; only a failed connection or a timeout gives false.
     */
    static boolean answers(String url) {
        try {
            send("GET", url, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Another node of the given app, in its own JVM, with its monitor port before its eye port. */
    static Process startChild(String app, int monitorPort, int eyePort) throws IOException {
        // Uses this JVM's java and class path, so the child runs HAServiceLauncher's main. Its
        // output and errors are appended to target/node-<eyePort>.log, so all restarts of one
        // Supervised share a file.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "-Dmonitor.port=" + monitorPort,
                "-Deye.port=" + eyePort, "-DappName=" + app, HAServiceLauncher.class.getName())
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/node-" + eyePort + ".log")))
                .start();
        // Blocks up to 20 s until the child answers on its eye port.
        await(() -> answers("http://localhost:" + eyePort + "/goldeye/serviceStatus"), 20_000);
        return process;
    }

    static void await(BooleanSupplier condition, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before the deadline, so one that already holds returns at once;
        // with 10 000 ms it is polled about 200 times.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt while waiting fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    static int freePort() {
        // Port 0 makes the system pick a port that is unused at that moment; the socket is then
        // closed so the node can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
