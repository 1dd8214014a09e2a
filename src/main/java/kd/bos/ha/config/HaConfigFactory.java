package kd.bos.ha.config;

import kd.bos.ha.config.impl.HaMonitorConfig;

/**
 * Hands out the one HaMonitorConfig, since each construction adds another config listener.
 */
public class HaConfigFactory {

    private static HaConfig haConfig;

    public static synchronized HaConfig createHaConfig() {
        if (haConfig == null) {
            haConfig = new HaMonitorConfig();
        }
        return haConfig;
    }
}
