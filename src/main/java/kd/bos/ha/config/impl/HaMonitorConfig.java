/*
 * Holds the HA monitor settings (enabled flag, check interval in seconds, alarm list) in static
 * fields that all instances share, loaded from AlarmConfigUtils. The constructor registers a
 * change listener first. It then loads the three values only when a database is configured;
 * otherwise the defaults remain: disabled, 15, and a null list. Later config changes arrive
 * through the listener, which reloads the changed value and starts or stops the watch server and
 * metric reporting when the enable key changes.
 */
package kd.bos.ha.config.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.eye.api.alarm.config.AlarmConfigListener;
import kd.bos.eye.api.alarm.config.AlarmConfigUtils;
import kd.bos.government.metadata.db.DBHelper;
import kd.bos.ha.config.AbstractJsonParse;
import kd.bos.ha.config.HaConfig;
import kd.bos.ha.watch.alarm.Alarm;
import kd.bos.ha.watch.server.WatchServer;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metric.core.MetricReporter;
import kd.bos.util.StringUtils;

public class HaMonitorConfig implements HaConfig {

    private static boolean enabled = false;
    private static int interval = 15;
    private static List<Alarm> alarmList = null;
    private static Log logger = LogFactory.getLog(HaMonitorConfig.class);

    public HaMonitorConfig() {
        try {
            initListener();
            if (DBHelper.dbIsConfigured()) {
                //初始化enabled(是否开启监控)
                initEnabled();

                //初始化interval(监控周期)
                initInterval();

                //初始化AlarmList
                initAlarmList();
            }
        } catch (Throwable e) {
            // Any failure, Errors included, is logged and swallowed, so construction always
            // returns; any value not yet loaded keeps its earlier state.
            logger.error(e);
        }
    }

    private static void initAlarmList() {
        String alarmJson = AlarmConfigUtils.getAlarmListJson();
        String actionListJson = AlarmConfigUtils.getActionListJson();
        // An empty alarm JSON yields an empty list instead of null, so callers see no alarms.
        if (StringUtils.isEmpty(alarmJson)) {
            alarmList = new ArrayList<>(0);
            return;
        }
        try {
            alarmList = AbstractJsonParse.jsonToAlarmList(alarmJson, actionListJson);
        } catch (Exception e) {
            // On a parse failure alarmList keeps what it held before, which is null on the first
            // load.
            logger.error("HaWatch--Get Alarm data from json have an exception,json: " + alarmJson, e);
        }
    }

    private static void initInterval() {
        interval = AlarmConfigUtils.getIntervalSecondes();
    }

    private static void initEnabled() {
        enabled = AlarmConfigUtils.isEnable();
    }

    @Override
    public boolean isEnable() {
        return enabled;
    }

    @Override
    public int getInterval() {
        return interval;
    }

    @Override
    public List<Alarm> getAlarmList() {
        return alarmList;
    }

    private static void initListener() {
        AlarmConfigUtils.addAlarmConfigListener(new AlarmConfigListener() {
            @Override
            public void configChanged(String key, String value) {
                if ("ha.mc.config.init".equals(key)) {
                    AbstractJsonParse.setMCInitialized("true".equalsIgnoreCase(value));
                    return;
                }
                // Until the init key arrives with the value true (any case), every other key is
                // ignored, so earlier changes are not applied.
                if (!AbstractJsonParse.isMCInitialized()) {
                    return;
                }
                if ("ha.monitor.config.enable".equals(key)) {
                    initEnabled();
                    if (enabled) {
                        WatchServer.getInstance().start();
                        MetricReporter.startHAWatch();
                    } else {
                        WatchServer.getInstance().stop();
                        MetricReporter.stopHAWatch();
                    }
                } else if ("ha.monitor.config.interval".equals(key)) {
                    initInterval();
                } else if ("ha.monitor.config.alarmList".equals(key)
                        || "ha.monitor.config.actionList".equals(key)) {
                    initAlarmList();
                    // The watch server's metadata is reloaded after the new list is built, so it
                    // uses the changed alarms and actions.
                    WatchServer.getInstance().getMetaStore().reloadMetaData();
                }
            }
        });
    }
}
