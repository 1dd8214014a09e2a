package kd.bos.ha.watch.server;

/**
 * Whether the watch takes metric data: started between WatchServer's start and stop.
 */
public class ActionMonitor {
    private volatile boolean started = false;

    void start() {
        started = true;
    }

    void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
