package kd.bos.eye.api.alarm.config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the platform's alarm config: values are the system properties
 * ha.monitor.config.enable, .interval, .alarmList and .actionList; setConfig stands in for the
 * config centre pushing a change.
 */
public class AlarmConfigUtils {
    private static final List<AlarmConfigListener> LISTENERS = new CopyOnWriteArrayList<>();

    public static boolean isEnable() {
        return Boolean.getBoolean("ha.monitor.config.enable");
    }

    public static int getIntervalSecondes() {
        return Integer.getInteger("ha.monitor.config.interval", 15);
    }

    public static String getAlarmListJson() {
        return System.getProperty("ha.monitor.config.alarmList");
    }

    public static String getActionListJson() {
        return System.getProperty("ha.monitor.config.actionList");
    }

    public static void addAlarmConfigListener(AlarmConfigListener listener) {
        LISTENERS.add(listener);
    }

    public static void setConfig(String key, String value) {
        System.setProperty(key, value);
        LISTENERS.forEach(listener -> listener.configChanged(key, value));
    }
}
