package kd.bos.ha.watch.server;

import java.util.List;

import kd.bos.ha.config.HaConfigFactory;
import kd.bos.ha.watch.alarm.Alarm;

/**
 * The alarms of the HA config, as last loaded.
 */
public class MetaStore {
    private volatile List<Alarm> alarms;

    public void reloadMetaData() {
        alarms = HaConfigFactory.createHaConfig().getAlarmList();
    }

    public List<Alarm> getAlarms() {
        return alarms;
    }

    /**
     * True when an enabled alarm names this metric of this category.
     */
    public boolean getAlarmEnabled(String category, String metricName) {
        List<Alarm> current = alarms;
        return current != null && current.stream().anyMatch(alarm -> alarm.isEnabled()
                && metricName.equals(alarm.getMetricName()) && category.equals(alarm.getCategory()));
    }
}
