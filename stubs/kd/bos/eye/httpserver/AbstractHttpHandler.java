package kd.bos.eye.httpserver;

/** Stand-in for the platform's eye handler; it works as the monitor one does. */
public abstract class AbstractHttpHandler extends kd.bos.monitor.httpserver.AbstractHttpHandler {
}
