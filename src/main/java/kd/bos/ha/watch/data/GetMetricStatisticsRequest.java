/*
 * A query bean for MetricDataStore.getMetricData, and for getAlarmData through
 * GetAlarmStatisticsRequest. The tests set a period of 60 with a start 1 s before their readings
 * and expect one point at index 0. A period of 600 with a start ten minutes back gathers the
 * node's recent data.
 */
package kd.bos.ha.watch.data;

import java.util.Date;

import kd.bos.ha.watch.alarm.Statistic;

/**
 * 指标统计请求：专题、指标、统计方式、周期(秒)及时间范围
 */
public class GetMetricStatisticsRequest {
    private String category;
    private String metricName;
    private Statistic statistics;
    /**
     * This stays 0 if it is never set.
     */
    private int period;
    private Date startTime;
    /**
     * The tests never set endTime and still expect points, so the in-memory store accepts a null
     * end.
     */
    private Date endTime;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getMetricName() {
        return metricName;
    }

    public void setMetricName(String metricName) {
        this.metricName = metricName;
    }

    public Statistic getStatistics() {
        return statistics;
    }

    public void setStatistics(Statistic statistics) {
        this.statistics = statistics;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
