package kd.bos.metric.reporter.cloudmetric.measurements;

import java.util.Map;

/** Stand-in for the platform's measure: one reading of one metric. */
public class Measure {
    private final String category;
    private final String name;
    private final Map<String, String> tags;
    private final long timestamp;
    private final Number value;
    private final String metricType;

    public Measure(String category, String name, Map<String, String> tags, long timestamp, Number value,
            String metricType) {
        this.category = category;
        this.name = name;
        this.tags = tags;
        this.timestamp = timestamp;
        this.value = value;
        this.metricType = metricType;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getTags() {
        return tags;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Number getValue() {
        return value;
    }

    public String getMetricType() {
        return metricType;
    }
}
