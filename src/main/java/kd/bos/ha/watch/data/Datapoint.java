/*
 * One point of a query answer from MetricDataStore: its time, the computed statistic held in
 * values, and the dimension values it belongs to. values is a boxed Double and is null in a point
 * built with the no-argument constructor. The tests unbox it through getValues.
 */
package kd.bos.ha.watch.data;

import java.util.Date;
import java.util.Map;

/**
 * 数据点：时间、数值及维度
 */
public class Datapoint {
    private Date timestamp;
    private Double values;
    private Map<String, String> dimensionValues;

    public Datapoint() {
    }

    public Datapoint(Date timestamp, Double values, Map<String, String> dimensionValues) {
        this.timestamp = timestamp;
        this.values = values;
        this.dimensionValues = dimensionValues;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public Double getValues() {
        return values;
    }

    public void setValues(Double values) {
        this.values = values;
    }

    public Map<String, String> getDimensionValues() {
        return dimensionValues;
    }

    public void setDimensionValues(Map<String, String> dimensionValues) {
        this.dimensionValues = dimensionValues;
    }
}
