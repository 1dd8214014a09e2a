package kd.bos.ha.watch.alarm;

/**
 * 指标单位
 */
public enum Unit {
    // 计数
    Count
}
