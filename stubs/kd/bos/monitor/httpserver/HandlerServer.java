package kd.bos.monitor.httpserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

/**
 * Stand-in for the platform's HTTP servers: one com.sun server on the port that a system property
 * names, exact paths, and a new handler from the supplier for each request.
 */
public class HandlerServer {
    private final Map<String, Supplier<? extends HttpHandler>> handlers = new ConcurrentHashMap<>();
    private final HttpServer server;

    public HandlerServer(String portProperty, int defaultPort) {
        try {
            server = HttpServer.create(new InetSocketAddress(Integer.getInteger(portProperty, defaultPort)), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            // Lookup takes the exact path, so /a/b finds nothing registered at /a, though a
            // com.sun context at /a matches it by prefix.
            Supplier<? extends HttpHandler> supplier = handlers.get(exchange.getRequestURI().getPath());
            if (supplier == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            } else {
                supplier.get().handle(exchange);
            }
        });
        server.start();
    }

    public void register(String path, Supplier<? extends HttpHandler> supplier) {
        handlers.put(path, supplier);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }
}
