package kd.bos.ha.watch.server;

import kd.bos.ha.watch.data.MemMetricDataStore;
import kd.bos.ha.watch.data.MetricDataStore;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * HA watch server: the alarm metadata, the action monitor and the metric data store.
 */
public class WatchServer {
    private static final Log logger = LogFactory.getLog(WatchServer.class);
    private static final WatchServer INSTANCE = new WatchServer();

    private final MetaStore metaStore = new MetaStore();
    private final ActionMonitor actionMonitor = new ActionMonitor();
    private final MetricDataStore metricDataStore = new MemMetricDataStore();

    public static WatchServer getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the alarms, then starts the action monitor, so that stored data is matched against them.
     */
    public synchronized void start() {
        metaStore.reloadMetaData();
        actionMonitor.start();
        logger.info("HaWatch WatchServer started");
    }

    public synchronized void stop() {
        actionMonitor.stop();
        logger.info("HaWatch WatchServer stopped");
    }

    public MetaStore getMetaStore() {
        return metaStore;
    }

    public ActionMonitor getActionMonitor() {
        return actionMonitor;
    }

    public MetricDataStore getMetricDataStore() {
        return metricDataStore;
    }
}
