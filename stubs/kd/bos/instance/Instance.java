package kd.bos.instance;

/**
 * Stand-in for the platform's node: app and cluster names come from system properties appName and
 * clusterName; the paused flag is set through setPausedServiceByMonitor.
 */
public class Instance {
    private static volatile boolean pausedServiceByMonitor;

    public static String getAppName() {
        return System.getProperty("appName", "app");
    }

    public static String getClusterName() {
        return System.getProperty("clusterName", "cluster");
    }

    public static boolean isPausedServiceByMonitor() {
        return pausedServiceByMonitor;
    }

    public static void setPausedServiceByMonitor(boolean paused) {
        pausedServiceByMonitor = paused;
    }
}
