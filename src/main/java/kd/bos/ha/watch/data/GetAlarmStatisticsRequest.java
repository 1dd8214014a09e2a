package kd.bos.ha.watch.data;

/**
 * 告警统计请求，字段同指标统计请求
 */
public class GetAlarmStatisticsRequest extends GetMetricStatisticsRequest {
}
