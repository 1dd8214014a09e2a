/*
 * Takes readings in and returns statistics. WatchServer holds one MemMetricDataStore behind this
 * interface.
 */
package kd.bos.ha.watch.data;

import kd.bos.ha.watch.alarm.MetricData;

/**
 * 指标数据收集存储
 */
public interface MetricDataStore {

    void putData(MetricData metricData);

    void putDataBatch(MetricData[] metricDatas);

    Datapoint[] getMetricData(GetMetricStatisticsRequest request);

    Datapoint[] getAlarmData(GetAlarmStatisticsRequest request);
}
