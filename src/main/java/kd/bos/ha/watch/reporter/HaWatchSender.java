/*
 * Bridges the queued metric reporter into the in-memory watch store. Each batch of queued Measure
 * objects is converted to MetricData and handed, one by one, to WatchServer's metric data store.
 * Batches are refused while the action monitor is not started.
 */
package kd.bos.ha.watch.reporter;

import java.util.Collection;
import java.util.Date;

import kd.bos.ha.watch.alarm.MetricData;
import kd.bos.ha.watch.server.WatchServer;
import kd.bos.metric.reporter.cloudmetric.measurements.Measure;
import kd.bos.metric.reporter.cloudmetric.measurements.QueueableSender;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HaWatchSender extends QueueableSender {

  private static Logger logger = LoggerFactory.getLogger(HaWatchSender.class);

  private static int MAX_MEASURES_IN_SINGLE_POST = 50;

  /**
   * Passes 50 to the same superclass constructor that the queueSize variant uses.
   */
  public HaWatchSender() {
    super(MAX_MEASURES_IN_SINGLE_POST);
  }
  public HaWatchSender(int queueSize) {
    super(queueSize);
  }

  public HaWatchSender(int queueSize, int maxCacheTime) {
    super(queueSize, maxCacheTime);
  }


  @Override
  protected boolean doSend(Collection<Measure> measuresToSend) {
    // Returns false without touching the batch while the monitor is not running.
    if (!WatchServer.getInstance().getActionMonitor().isStarted()) {
      return false;
    }

    try {
      for (Measure item : measuresToSend) {
        MetricData metricData = getMetricDataFromMeasure(item);
        WatchServer.getInstance().getMetricDataStore().putData(metricData);
      }
    } catch (Exception ex) {
      // Points stored before the failing one stay stored even though the batch reports false.
      logger.warn(String.format("couldn't send metrics to HAWatch, reason: %s", ex.getMessage()), ex);
      return false;
    }

    return true;
  }

  /**
   * 转换 Measure 为 Metric Data
   *
   * @see MetricData
   * @param m Measure
   * @return Metric Data
   */
  private MetricData getMetricDataFromMeasure(Measure m) {
    MetricData metricData = new MetricData();
    metricData.setCategory(m.getCategory());
    metricData.setMetricName(m.getName());
    // The tag map is handed over as the dimension map, and putData later adds a metricType entry
    // to the map it reads back.
    metricData.setDimensionValues(m.getTags());
    // The Measure timestamp is treated as epoch milliseconds.
    metricData.setTimestamp(new Date(m.getTimestamp()));
    metricData.setValue(m.getValue().doubleValue());
    metricData.setMetricType(m.getMetricType());

    return metricData;
  }
}
