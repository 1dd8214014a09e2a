package kd.bos.ha.config;

import kd.bos.ha.config.impl.HaMonitorConfig;

/**
 * Hands out the one HaMonitorConfig, since each construction adds another config listener.
 */
public class HaConfigFactory {

    private static volatile HaConfig haConfig;

    public static HaConfig createHaConfig() {
        if (haConfig == null) {
            synchronized (HaConfigFactory.class) {
                if (haConfig == null) {
                    haConfig = new HaMonitorConfig();
                }
            }
        }
        return haConfig;
    }
}
