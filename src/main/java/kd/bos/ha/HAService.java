package kd.bos.ha;

import java.io.StringReader;
import java.util.Properties;

import kd.bos.framework.lifecycle.Service;
import kd.bos.ha.config.HaConfigFactory;
import kd.bos.ha.http.service.HAHttpRegisty;
import kd.bos.ha.http.service.api.HAEyeHttpRegister;
import kd.bos.ha.watch.server.WatchServer;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metric.core.MetricReporter;
import kd.bos.threads.ThreadPools;

/**
 * Lifecycle service that registers the HA HTTP handlers and, only when the HA config is enabled,
 * starts the watch server and HA metrics.
 */
public class HAService implements Service {
    private static Log logger = LogFactory.getLog(HAService.class);
    private static final String CONFIG_KEY_MONITOR = "ha.watch.monitor";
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
        // Startup runs as a one-off pool task named "HAService-start", so isStarted() stays false
        // until that task has finished.
        ThreadPools.executeOnce("HAService-start", () -> {
            if (isStartedFlag) {
                return;
            }

            // Handlers are registered even when HA is disabled; only the watch server and metrics
            // depend on the enable flag.
            HAHttpRegisty.register();
            HAEyeHttpRegister.register();

            boolean enabled = HaConfigFactory.createHaConfig().isEnable();
            if (enabled) {
                WatchServer.getInstance().start();
                MetricReporter.startHAWatch();
                // The flag is set only after both start calls return, so an exception in either
                // leaves it false.
                isStartedFlag = true;
                logger.info("HaWatchService Started successfully");
            }
        });
    }

    @Override
    public void stop() {
        if (!isStartedFlag) {
            return;
        }
        // Stop acts only if the ha.watch.monitor system property says enable=true; otherwise
        // nothing is stopped and the flag stays true.
        if (getWatchIsEnabled()) {
            WatchServer.getInstance().stop();
            MetricReporter.stopHAWatch();
            isStartedFlag = false;
            logger.info("HaWatchService Stopped");
        }
    }

    /**
     * Parses ha.watch.monitor as properties text; "enable=true" gives true, while a missing
     * property, a missing key or a load error gives false.
     */
    private boolean getWatchIsEnabled() {
        String config = System.getProperty(CONFIG_KEY_MONITOR);
        try {
            if (config == null) {
                return false;
            }
            Properties props = new Properties();
            props.load(new StringReader(config));
            boolean retval = Boolean.parseBoolean(props.getProperty("enable", "false"));
            return retval;
        } catch (Exception ex) {
            logger.error("HaWatchService-ha.watch.monitor configure error:" + ex.getMessage(), ex);
            return false;
        }
    }
}
