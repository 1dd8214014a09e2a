/*
 * Keeps one shared instance, reached through getManager. Pausing and resuming only flip the
 * monitor pause flag in Instance, which the health check and status handlers read back. Stopping
 * hands the exit to a separate thread.
 */
package kd.bos.ha.manager;

import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Pauses, resumes and stops this node.
 */
public class ServerManager {
    private static final Log logger = LogFactory.getLog(ServerManager.class);
    private static final ServerManager MANAGER = new ServerManager();

    public static ServerManager getManager() {
        return MANAGER;
    }

    public void pauseServer() {
        Instance.setPausedServiceByMonitor(true);
        logger.info("Service paused by monitor");
    }

    public void resumeServer() {
        Instance.setPausedServiceByMonitor(false);
        logger.info("Service resumed by monitor");
    }

    /**
     * Ends the process after timeoutMs on a daemon thread, so the caller's reply goes out first.
     */
    public void stopServer(int timeoutMs) {
        logger.info("Server will shutdown in " + timeoutMs + " ms");
        Thread stopper = new Thread(() -> {
            try {
                // Math.max stops a negative timeout from making sleep throw; such a timeout exits
                // with no delay.
                Thread.sleep(Math.max(timeoutMs, 0));
            } catch (InterruptedException e) {
                // An interrupt only cuts the wait short; the exit still follows.
                Thread.currentThread().interrupt();
            }
            System.exit(0);
        }, "ServerManager-stop");
        // As a daemon, this thread alone does not keep the JVM alive.
        stopper.setDaemon(true);
        stopper.start();
    }
}
