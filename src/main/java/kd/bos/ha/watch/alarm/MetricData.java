/*
 * A single reading passed to MetricDataStore.putData or putDataBatch. It is keyed by category and
 * metric name, narrowed by dimensionValues, placed in time by timestamp, and carries a double
 * value. metricType is a free string. The tests pass "Counter" and "Gauge" and expect different
 * statistics back for each.
 */
package kd.bos.ha.watch.alarm;

import java.util.Date;
import java.util.Map;

/**
 * 指标数据
 */
public class MetricData {
    private String category;
    private String metricName;
    private Map<String, String> dimensionValues;
    private Date timestamp;
    private double value;
    /**
     * The tests use "Counter" and "Gauge"; nothing here checks the value.
     */
    private String metricType;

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

    public Map<String, String> getDimensionValues() {
        return dimensionValues;
    }

    public void setDimensionValues(Map<String, String> dimensionValues) {
        this.dimensionValues = dimensionValues;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getMetricType() {
        return metricType;
    }

    public void setMetricType(String metricType) {
        this.metricType = metricType;
    }
}
