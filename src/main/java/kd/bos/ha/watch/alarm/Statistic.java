/*
 * Lists the aggregations a caller can request over one period's values; each constant carries its
 * own name as its description.
 */
package kd.bos.ha.watch.alarm;

/**
 * 统计类型
 */
public enum Statistic {
    // 计数
    Count("Count"),
    // 平均值
    Average("Average"),
    // 总和
    Sum("Sum"),
    // 最小值
    Min("Min"),
    // 最大值
    Max("Max")
    ;

    Statistic(String desc) {
        _desc = desc;
    }

    private String _desc;
    public String getDesc() {
        return _desc;
    }
}
