/*
 * Starts and stops the HA watch for this node as a lifecycle service. start hands its work to a
 * pooled task. That task registers the monitor and eye HTTP handlers, then checks the HA config;
 * only when it is enabled does it start the watch server and metric reporting and set the started
 * flag. stop tears the same two pieces down.
 */
package kd.bos.ha;

import kd.bos.framework.lifecycle.Service;
import kd.bos.ha.config.HaConfigFactory;
import kd.bos.ha.http.service.HAHttpRegisty;
import kd.bos.ha.http.service.api.HAEyeHttpRegister;
import kd.bos.ha.watch.server.WatchServer;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metric.core.MetricReporter;
import kd.bos.threads.ThreadPools;

public class HAService implements Service {
    private static Log logger = LogFactory.getLog(HAService.class);
    /**
     * Volatile because the pooled start task writes it while isStarted and stop read it on other
     * threads; it stays false whenever the config is disabled.
     */
    private volatile boolean isStartedFlag = false;

    @Override
    public String getName() {
        return "HAService";
    }

    @Override
    public boolean isStarted() {
        return isStartedFlag;
    }

    @Override
    public void start() {
        ThreadPools.executeOnce("HAService-start", () -> {
            if (isStartedFlag) {
                return;
            }

            HAHttpRegisty.register();
            HAEyeHttpRegister.register();

            boolean enabled = HaConfigFactory.createHaConfig().isEnable();
            if (enabled) {
                WatchServer.getInstance().start();
                MetricReporter.startHAWatch();
                isStartedFlag = true;
                logger.info("HaWatchService Started successfully");
            }
        });
    }

    @Override
    public void stop() {
        // The watch may also have been started by a config change at runtime (HaMonitorConfig).
        if (!isStartedFlag && !WatchServer.getInstance().getActionMonitor().isStarted()) {
            return;
        }
        WatchServer.getInstance().stop();
        MetricReporter.stopHAWatch();
        isStartedFlag = false;
        logger.info("HaWatchService Stopped");
    }
}
