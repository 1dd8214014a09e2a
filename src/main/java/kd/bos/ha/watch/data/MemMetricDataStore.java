/*
 * Keeps recent metric samples in memory for each category and metric name, and rolls them up into
 * fixed time buckets when asked. putData drops samples whose alarm is disabled and trims old
 * points from the head of that key's list. It turns cumulative values into deltas when a
 * Count-unit alarm names the metric, and appends only positive results. Queries filter a key's
 * list by time, group the points into period-sized buckets and reduce each bucket with the chosen
 * Statistic. Alarm definitions and enablement come from WatchServer's meta store, which must be
 * available before any data arrives.
 */
package kd.bos.ha.watch.data;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.Timer;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.DoubleSummaryStatistics;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.ha.watch.alarm.Alarm;
import kd.bos.ha.watch.alarm.MetricData;
import kd.bos.ha.watch.alarm.Statistic;
import kd.bos.ha.watch.alarm.Unit;
import kd.bos.ha.watch.server.WatchServer;
import kd.bos.ha.watch.util.CommonUtil;

/**
 * 内存数据收集存储类(默认实现)
 * <p>
 * 采用先进先出数据队列的方式，时间与数据量都有限制
 *
 */
public class MemMetricDataStore implements MetricDataStore {
  /**
   * 注意：
   *   1. 缓存写入后最多保留10分钟的数据
   *   2. 缓存最多保存200个指标的数据
   */
  private Cache<String, LinkedList<Datapoint>> metricDataList = CacheBuilder.newBuilder().maximumSize(200)
      .expireAfterWrite(600, TimeUnit.SECONDS).build();

  // 存放指标对应最后的值信息
  private static final Map<String, Double> metricLastValueMap = new ConcurrentHashMap<>(8);

  /**
   * 注册数据，当注册的为累计类型的值，自动处理为间隔类型的数据
   *
   * @param metricData 手动指定统计值的 metricData
   * @see MetricData
   */
  @Override
  public void putData(MetricData metricData) {
    // Samples whose alarm the meta store reports as disabled are discarded before any caching or
    // delta bookkeeping, so their last value is not tracked either.
    if (!getAlarmEnabled(metricData.getCategory(), metricData.getMetricName())) {
      return;
    }

    String cacheKey = getCacheKey(metricData.getCategory(), metricData.getMetricName());
    // A missing entry (never written, evicted beyond 200 keys, or 600 seconds past its last write)
    // starts a fresh list, which is cached only if a point is added to it.
    LinkedList<Datapoint> datapoints = metricDataList.getIfPresent(cacheKey);
    if (datapoints == null) {
      datapoints = Lists.newLinkedList();
    }

    // The cutoff is now shifted by -600 through CommonUtil.dateAdd. Removal walks from the head
    // and stops at the first point not before the cutoff, so it relies on points being appended in
    // time order. Because the list is the cached object itself, trimming takes effect even when no
    // new point is stored.
    cleanExpiredMetricData(datapoints);
    Double value = convertMetricValueToCount(metricData);
    // Zero and negative results are not stored. This covers every sample when no alarms exist, and
    // any counter delta that did not grow, e.g. readings 130 then 130 give 0 and are dropped.
    if (value > 0) {
      Map<String, String> dimensionValues = metricData.getDimensionValues();
      // The metric type is written into the sample's own dimension map; the query side reads it
      // back to decide how Count is computed.
      dimensionValues.put("metricType", metricData.getMetricType());
      Datapoint datapoint = new Datapoint(metricData.getTimestamp(), value, dimensionValues);
      datapoints.add(datapoint);
      // Putting the list back resets this key's ten-minute write expiry.
      metricDataList.put(cacheKey, datapoints);
    }
  }

  /**
   * 转换指标为固定周期内的指标值
   *
   * @param metricData 指标数据
   * @return 无告警定义时为0，计数类告警为与上次值的差值，否则为原值
   */
  private Double convertMetricValueToCount(MetricData metricData) {
    List<Alarm> alarms = WatchServer.getInstance().getMetaStore().getAlarms();
    // With no alarm definitions at all the result is 0, so putData stores nothing.
    if (alarms == null || alarms.size() == 0) {
      return 0d;
    }

    // Gauge samples always keep their raw value; other types become a delta only when an alarm
    // with the same metric name has Unit.Count.
    if (!Gauge.class.getSimpleName().equals(metricData.getMetricType())) {
      // 利用告警定义的 metricName 转化值
      for (Alarm alarm : alarms) {
        if (alarm.getMetricName().equals(metricData.getMetricName())
            && alarm.getUnit() == Unit.Count) {
          // The last-value map is static and keyed by metric name alone, so every instance and
          // every category using that name share one entry. The first sample has no previous
          // value, so its delta is the full value: readings 100 then 130 yield 100 and then 30.
          Double lastValue = metricLastValueMap.get(metricData.getMetricName());
          double val = lastValue == null ? 0D : lastValue;

          metricLastValueMap.put(metricData.getMetricName(), metricData.getValue());
          return metricData.getValue() - val;
        }
      }
    }

    return metricData.getValue();
  }

  /**
   * 注册数据
   *
   * @param metricDatas 批量指标数据
   */
  @Override
  public void putDataBatch(MetricData[] metricDatas) {
    // Items are stored one by one in array order; an exception from one item stops the remaining
    // ones.
    for (MetricData item : metricDatas) {
      putData(item);
    }
  }

  /**
   * 获取指标统计数据
   *
   * @param request Monitor 统计请求对象
   * @see GetMetricStatisticsRequest
   */
  @Override
  public Datapoint[] getMetricData(GetMetricStatisticsRequest request) {
    // Metric queries and alarm queries run the same bucketed aggregation; only the request type
    // differs.
    return getMetricData(request.getCategory(), request.getMetricName(), request.getStatistics(),
        request.getPeriod(), request.getStartTime(), request.getEndTime());
  }

  /**
   * 获取告警对应指标的统计数据
   *
   * @param request 告警统计请求对象
   */
  @Override
  public Datapoint[] getAlarmData(GetAlarmStatisticsRequest request) {
    return getMetricData(request.getCategory(), request.getMetricName(), request.getStatistics(),
        request.getPeriod(), request.getStartTime(), request.getEndTime());
  }

  /**
   * 获取缓存 key
   *
   * @param category   专题名
   * @param metricName 指标名
   */
  private String getCacheKey(String category, String metricName) {
    // For example, category jvm and metric heap give the key jvm.heap.
    return category + "." + metricName;
  }

  /**
   * 清理过期的数据
   *
   * @param datapoints 按时间顺序排列的数据点
   */
  private void cleanExpiredMetricData(LinkedList<Datapoint> datapoints) {
    Iterator<Datapoint> it = datapoints.iterator();
    while (it.hasNext()) {
      Datapoint datapoint = it.next();

      Date expireDate = CommonUtil.dateAdd(new Date(), -600);
      if (datapoint.getTimestamp().before(expireDate)) {
        it.remove();
      } else {
        break;
      }
    }
  }

  /**
   * 获取告警是否启用
   *
   * @param category   专题名
   * @param metricName 指标名
   */
  private boolean getAlarmEnabled(String category, String metricName) {
    return WatchServer.getInstance().getMetaStore().getAlarmEnabled(category, metricName);
  }

  /**
   * 获取每周期统计数据
   *
   * @param category   专题名
   * @param metricName 指标名
   * @param statistic  统计方式
   * @param period     统计周期
   * @param dateFm     起始时间
   * @param dateTo     结束时间(空则全部)
   * @return 无缓存数据时为 null
   */
  private Datapoint[] getMetricData(String category, String metricName, Statistic statistic, int period, Date dateFm, Date dateTo) {
    String cacheKey = getCacheKey(category, metricName);
    List<Datapoint> datapoints = metricDataList.getIfPresent(cacheKey);
    if (datapoints == null) {
      // null means nothing is cached for the key; a cached list that trimming emptied yields an
      // empty array instead.
      return null;
    }

    // The period is in seconds, with a floor of 10.
    int periodX = period <= 10 ? 10 : period;
    // Both bounds are exclusive, so points exactly at dateFm or dateTo are left out, and a null
    // dateTo leaves the upper end open. Each point goes to bucket epochSeconds / periodX: a point
    // at 1000125000 ms with period 60 lands in bucket 16668.
    Map<Long, DoubleSummaryStatistics> map = datapoints.stream().filter(o ->
        (o.getTimestamp().after(dateFm) && (dateTo == null || o.getTimestamp().before(dateTo)))
    ).collect(Collectors.groupingBy(p -> p.getTimestamp().getTime() / 1000 / periodX,
        Collectors.summarizingDouble(Datapoint::getValues)));

    Datapoint[] retVal = new Datapoint[map.size()];
    int i = 0;
    for (Map.Entry<Long, DoubleSummaryStatistics> entry : map.entrySet()) {
      Datapoint datapoint = new Datapoint();
      // The bucket index is turned back into the bucket's start time, so bucket 16668 with period
      // 60 starts at 1000080000 ms. Buckets come out in the grouping map's iteration order, which
      // is not sorted by time.
      long timeStick = entry.getKey() * 1000 * periodX;
      datapoint.setTimestamp(new Date(timeStick));
      // For every bucket, the metric type and dimensions come from the first point in the cached
      // list, even when that point lies outside the requested range.
      datapoint.setValues(getStatisticsValue(entry.getValue(), statistic,
          datapoints.get(0).getDimensionValues().get("metricType")));

      if (datapoints.size() > 0) {
        datapoint.setDimensionValues(datapoints.get(0).getDimensionValues());
      }

      retVal[i] = datapoint;
      i++;
    }

    return retVal;
  }

  /**
   * 获取统计数值
   *
   * @param data       统计数据
   * @param statistic  统计类型
   * @param metricType 指标类型
   */
  private Double getStatisticsValue(DoubleSummaryStatistics data, Statistic statistic, String metricType) {
    switch (statistic) {
      case Sum:
        return data.getSum();
      case Max:
        return data.getMax();
      case Min:
        return data.getMin();
      // For Count, a Gauge reports its largest reading in the bucket, the four accumulating types
      // add up their stored values (deltas when a Count-unit alarm converted them), and any other
      // type counts the points.
      case Count:
        if (Gauge.class.getSimpleName().equals(metricType)) {
          return data.getMax();
        }
        if (Counter.class.getSimpleName().equals(metricType)
            || Timer.class.getSimpleName().equals(metricType)
            || Histogram.class.getSimpleName().equals(metricType)
            || Meter.class.getSimpleName().equals(metricType)) {
          return data.getSum();
        }
        return (double) data.getCount();
      // Average is also the result for any constant not handled above.
      case Average:
      default:
        return data.getAverage();
    }
  }
}
