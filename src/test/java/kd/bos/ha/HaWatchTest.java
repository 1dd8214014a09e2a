/*
 * Tests the HA watch inside one started test node. It covers a registry counter reaching the
 * shared store, config changes that reload alarms and toggle the action monitor, and stopping and
 * starting the node service. It also checks the statistics a fresh MemMetricDataStore returns for
 * counter and gauge readings. The tests use the WatchServer singleton directly, so they rely on
 * TestNode.start having started it with the alarms in TestNode.ALARMS.
 */
package kd.bos.ha;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import kd.bos.eye.api.alarm.config.AlarmConfigUtils;
import kd.bos.ha.watch.alarm.MetricData;
import kd.bos.ha.watch.alarm.Statistic;
import kd.bos.ha.watch.data.Datapoint;
import kd.bos.ha.watch.data.GetMetricStatisticsRequest;
import kd.bos.ha.watch.data.MemMetricDataStore;
import kd.bos.ha.watch.server.WatchServer;
import kd.bos.metric.core.MetricReporter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HaWatchTest {
    /**
     * This is the same singleton the node drives, so its monitor and stores reflect the node's
     * live state.
     */
    private static final WatchServer WATCH = WatchServer.getInstance();
    // Start of the previous minute plus 10 s: one 60 s bucket, inside the store's 10 minutes
    private static final long BASE = System.currentTimeMillis() / 60_000 * 60_000 - 50_000;

    @BeforeAll
    static void startNode() {
        TestNode.start();
    }

    @Test
    void counterReachesStoreAndConfigChangesDriveTheWatch() {
        // Starting the node must already have started the action monitor.
        assertTrue(WATCH.getActionMonitor().isStarted());
        // The counter "kd.metrics.test.requests" is read back as category "kd.metrics.test" and
        // metric "requests". The await allows up to 10 s for reporting to deliver it.
        MetricReporter.getRegistry().counter("kd.metrics.test.requests").inc(3);
        TestNode.await(() -> sum("kd.metrics.test", "requests") == 3d, 10_000);

        AlarmConfigUtils.setConfig("ha.monitor.config.enable", "false");
        assertTrue(WATCH.getActionMonitor().isStarted(), "changes wait for ha.mc.config.init");

        AlarmConfigUtils.setConfig("ha.mc.config.init", "true");
        // The new list replaces the old one rather than adding to it, so the node's own test
        // metric is no longer enabled.
        AlarmConfigUtils.setConfig("ha.monitor.config.alarmList",
                "[{\"category\":\"test\",\"metricName\":\"other\",\"enabled\":true}]");
        assertTrue(WATCH.getMetaStore().getAlarmEnabled("test", "other"));
        assertFalse(WATCH.getMetaStore().getAlarmEnabled("kd.metrics.test", "requests"));
        // Restores the node's alarms so that later tests see the original list.
        AlarmConfigUtils.setConfig("ha.monitor.config.alarmList", TestNode.ALARMS);

        // Once the init flag is set, the asserts right after each setConfig show that the change
        // takes effect before the call returns.
        AlarmConfigUtils.setConfig("ha.monitor.config.enable", "false");
        assertFalse(WATCH.getActionMonitor().isStarted());
        AlarmConfigUtils.setConfig("ha.monitor.config.enable", "true");
        assertTrue(WATCH.getActionMonitor().isStarted());
    }

    @Test
    void stopEndsTheWatchAndStartBringsItBack() {
        // Stopping the node service also stops the watch's action monitor.
        TestNode.SERVICE.stop();
        assertFalse(TestNode.SERVICE.isStarted());
        assertFalse(WATCH.getActionMonitor().isStarted());

        TestNode.SERVICE.start();
        // The test waits up to 5 s here instead of asserting at once.
        TestNode.await(TestNode.SERVICE::isStarted, 5_000);
    }

    @Test
    void countAlarmsStoreDeltasAndDisabledAlarmsNothing() {
        // A fresh store, not the node's, so reported data cannot mix into the figures.
        MemMetricDataStore store = new MemMetricDataStore();
        store.putDataBatch(new MetricData[] {data("delta", 3, "Counter", 0), data("delta", 5, "Counter", 1),
            data("delta", 5, "Counter", 2), data("off", 4, "Counter", 0)});

        // For cumulative readings 3, 5, 5 in one 60 s bucket, the test expects Sum 5, Min 2 and
        // Count 5, not the raw sum 13 or raw minimum 3.
        assertEquals(5d, store.getMetricData(request("delta", Statistic.Sum))[0].getValues());
        assertEquals(2d, store.getMetricData(request("delta", Statistic.Min))[0].getValues());
        assertEquals(5d, store.getMetricData(request("delta", Statistic.Count))[0].getValues());
        // The "off" readings yield null rather than an empty array, so callers must check for
        // null, as sum does.
        assertNull(store.getMetricData(request("off", Statistic.Sum)));
    }

    @Test
    void gaugesStayReadingsAndCountGivesTheirPeak() {
        MemMetricDataStore store = new MemMetricDataStore();
        store.putData(data("gauge", 4, "Gauge", 0));
        store.putData(data("gauge", 6, "Gauge", 1));

        // Gauge readings 4 and 6 are summed as read, giving 10, while Count gives the larger one,
        // 6.
        assertEquals(10d, store.getMetricData(request("gauge", Statistic.Sum))[0].getValues());
        assertEquals(6d, store.getMetricData(request("gauge", Statistic.Count))[0].getValues());
    }

    private static MetricData data(String name, double value, String type, int second) {
        MetricData data = new MetricData();
        data.setCategory("test");
        data.setMetricName(name);
        data.setValue(value);
        data.setMetricType(type);
        // If now is 27 s into a minute, BASE lies 10 s into the previous minute. Seconds 0 to 2
        // then land at 10 to 12 s into that minute, so they share one bucket.
        data.setTimestamp(new Date(BASE + second * 1000L));
        // All readings carry the same empty dimensions.
        data.setDimensionValues(new HashMap<>());
        return data;
    }

    private static GetMetricStatisticsRequest request(String name, Statistic statistic) {
        GetMetricStatisticsRequest request = new GetMetricStatisticsRequest();
        request.setCategory("test");
        request.setMetricName(name);
        request.setStatistics(statistic);
        request.setPeriod(60);
        // Starting 1 s before BASE covers the readings, which sit 0 to 2 s after it.
        request.setStartTime(new Date(BASE - 1000));
        return request;
    }

    /**
     * Adds the values of every point in the node's store over the last ten minutes. No data gives
     * 0, so the await keeps polling until the counter arrives.
     */
    private static double sum(String category, String name) {
        GetMetricStatisticsRequest request = request(name, Statistic.Sum);
        request.setCategory(category);
        request.setPeriod(600);
        request.setStartTime(new Date(System.currentTimeMillis() - 600_000));
        Datapoint[] points = WATCH.getMetricDataStore().getMetricData(request);
        return points == null ? 0 : Arrays.stream(points).mapToDouble(Datapoint::getValues).sum();
    }
}
