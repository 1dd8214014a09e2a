package kd.bos.ha.config;

import java.util.List;

import kd.bos.ha.watch.alarm.Alarm;

/**
 * HA watch settings: whether the watch runs, its interval in seconds and its alarms.
 */
public interface HaConfig {

    boolean isEnable();

    int getInterval();

    List<Alarm> getAlarmList();
}
