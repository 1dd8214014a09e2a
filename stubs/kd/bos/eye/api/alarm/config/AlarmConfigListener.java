package kd.bos.eye.api.alarm.config;

/** Stand-in for the platform's config listener. */
public interface AlarmConfigListener {
    void configChanged(String key, String value);
}
