package kd.bos.eye.httpserver;

import com.sun.net.httpserver.HttpHandler;

import java.util.function.Supplier;

import kd.bos.monitor.httpserver.HandlerServer;

/** Stand-in for the platform's eye server, on the port of system property eye.port. */
public class EyeInstaller {
    private static final HandlerServer SERVER = new HandlerServer("eye.port", 8091);

    public static void registyHandler(String path, Supplier<? extends HttpHandler> supplier) {
        SERVER.register(path, supplier);
    }

    public static int getPort() {
        return SERVER.getPort();
    }
}
