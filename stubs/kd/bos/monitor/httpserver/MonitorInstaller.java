package kd.bos.monitor.httpserver;

import com.sun.net.httpserver.HttpHandler;

import java.util.function.Supplier;

import kd.bos.metric.core.MetricReporter;

/**
 * Stand-in for the platform's monitor server, on the port of system property monitor.port. Its own
 * path /stub/counter?name=...&amp;count=... sets a counter of the platform's metrics.
 */
public class MonitorInstaller {
    private static final HandlerServer SERVER = new HandlerServer("monitor.port", 8090);

    static {
        SERVER.register("/stub/counter", () -> MetricReporter::setCounter);
    }

    public static void registyHandler(String path, Supplier<? extends HttpHandler> supplier) {
        SERVER.register(path, supplier);
    }
}
