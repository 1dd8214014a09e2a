/*
 * A bean that Jackson fills from the alarm list JSON; unknown fields are ignored. MetaStore
 * matches enabled alarms on category and metricName. When the JSON leaves out enabled, the alarm
 * stays disabled, because the primitive defaults to false.
 */
package kd.bos.ha.watch.alarm;

/**
 * 告警定义：监控的专题、指标、单位及是否启用
 */
public class Alarm {
    private String category;
    private String metricName;
    private Unit unit;
    private boolean enabled;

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

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
