/*
 * Reports per-request-type thread usage read from JMX metrics, and keeps a rolling-restart marker
 * in the node store reached through ZooEventifyCenter. getServiceStatus builds one map per request
 * type, each holding serviceName, activeThread and usually maxThread. The restart methods share
 * one path: the cluster name followed by /runtime/monitor/GracefulRestart, with one child node per
 * app name. Checking, creating and deleting that child all lock on the class object, so within
 * this JVM a check-and-create never interleaves with a deletion. Node store failures are logged
 * and turned into false, null or no action instead of being thrown.
 */
package kd.bos.ha.http.service.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.framework.zoowhisper.ZooEventifyCenter;
import kd.bos.framework.zoowhisper.ZooEventifyCenterFactory;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.config.MserviceAssemblyConfig;
import kd.bos.util.JmxUtils;
import kd.bos.util.StringUtils;

public class ServiceStatusManage {

    private static final Log log = LogFactory.getLog(ServiceStatusManage.class);

    /**
     * JMX attribute names: counters and meters are read through Count, while the Dubbo max-thread
     * gauge is read through Value.
     */
    @SuppressWarnings("java:S1192")
    private static final String COUNT = "Count";
    @SuppressWarnings("java:S1192")
    private static final String VALUE = "Value";

    // Dubbo请求对应的最大线程数
    @SuppressWarnings("java:S1192")
    private static final String DUBBO_MAX = "kd.metrics:name=kd.metrics.dubbo.maxThreads,type=gauges";

    // Web请求的超时请求总数（一部分也是Web活跃线程）
    @SuppressWarnings("java:S1192")
    private static final String WEB_TIMEOUTS = "kd.metrics:name=kd.metrics.servletfilter.timeouts,type=meters";
    // Web请求的错误请求总数（一部分也是Web活跃线程）
    @SuppressWarnings("java:S1192")
    private static final String WEB_ERRORS = "kd.metrics:name=kd.metrics.servletfilter.errors,type=meters";

    // Mq请求最大线程数
    @SuppressWarnings("java:S1192")
    private static final String MQ_MAX = "kd.metrics:name=kd.metrics.mq.consumer.Counter,type=counters";

    /**
     * Active MQ consumer count, reported as activeThread of the mqRequest entry.
     */
    @SuppressWarnings("java:S1192")
    private static final String MQ = "kd.metrics:name=kd.metrics.mq.consumer.activeConsumers,type=counters";

    /**
     * Active scheduled-task threads; together with the schedule max-thread counter below, it is
     * read through Count.
     */
    @SuppressWarnings("java:S1192")
    private static final String SCHEDULE = "kd.metrics:name=kd.metrics.schedule.consumer.activeThreads,type=counters";

    @SuppressWarnings("java:S1192")
    private static final String SCHEDULE_MAX = "kd.metrics:name=kd.metrics.schedule.consumer.maxThreads,type=counters";

    // Dubbo活跃线程
    @SuppressWarnings("java:S1192")
    private static final String DUBBO = "kd.metrics:name=kd.metrics.dubbo.provider.activeRequests,type=counters";

    // Feign活跃线程
    @SuppressWarnings("java:S1192")
    private static final String FEIGN = "kd.metrics:name=kd.metrics.feign.provider.activeRequests,type=counters";

    // Web活跃线程
    @SuppressWarnings("java:S1192")
    private static final String WEB = "kd.metrics:name=kd.metrics.servletfilter.activeRequests,type=counters";

    // 类型标识
    private static final String SERVICE_NAME_TAG = "serviceName";
    /**
     * Keys used in every map that getServiceStatus returns; feign entries carry no maxThread key.
     */
    private static final String ACTIVE_THREAD_TAG = "activeThread";
    private static final String MAX_THREAD_TAG = "maxThread";

    /**
     * 滚动重启信息前缀
     */
    private static final String SCROLL_RESTART_PATH = "/runtime/monitor/GracefulRestart";

    /**
     * 获取各类请求的活跃线程数
     * webRequest mqRequest dubboRequest feignRequest scheduleRequest
     *
     * @return 结果
     */
    @SuppressWarnings("java:S3776")
    public static List<Map<String, Object>> getServiceStatus() {
        // Holds four entries when the RPC type is dubbo or feign and five otherwise; the initial
        // capacity of 3 simply grows.
        List<Map<String, Object>> list = new ArrayList<>(3);

        // Web请求
        HashMap<String, Object> web = new HashMap<>(3);
        web.put(SERVICE_NAME_TAG, "webRequest");
        Object webActive = JmxUtils.getAtt(WEB, COUNT);
        web.put(ACTIVE_THREAD_TAG, webActive);
        Object webError = JmxUtils.getAtt(WEB_ERRORS, COUNT);
        Object webTimeout = JmxUtils.getAtt(WEB_TIMEOUTS, COUNT);
        // Web has no max-thread metric, so maxThread is the sum of errors, timeouts and active
        // requests, e.g. 2 + 1 + 5 = 8; if any of the three is not a Long it stays 0.
        long max = 0;
        if (webError instanceof Long && webTimeout instanceof Long && webActive instanceof Long) {
            max = (Long) webError + (Long) webTimeout + (Long) webActive;
        }
        web.put(MAX_THREAD_TAG, max);
        list.add(web);

        // Mq请求
        HashMap<String, Object> mq = new HashMap<>(3);
        mq.put(SERVICE_NAME_TAG, "mqRequest");
        Object mqActive = JmxUtils.getAtt(MQ, COUNT);
        mq.put(ACTIVE_THREAD_TAG, mqActive);
        // maxThread here is the raw attribute object, with none of the type check or default used
        // for web.
        mq.put(MAX_THREAD_TAG, JmxUtils.getAtt(MQ_MAX, COUNT));
        list.add(mq);

        // The RPC type selects which provider metrics are reported: only dubbo, only feign, or
        // both for any other value, including null.
        if ("dubbo".equals(MserviceAssemblyConfig.getMserviceRpcType())) {
            // Dubbo请求
            HashMap<String, Object> dubbo = new HashMap<>(3);
            dubbo.put(SERVICE_NAME_TAG, "dubboRequest");
            Object dubboActive = JmxUtils.getAtt(DUBBO, COUNT);
            dubbo.put(ACTIVE_THREAD_TAG, dubboActive);
            dubbo.put(MAX_THREAD_TAG, JmxUtils.getAtt(DUBBO_MAX, VALUE));
            list.add(dubbo);
        } else if ("feign".equals(MserviceAssemblyConfig.getMserviceRpcType())) {
            // Feign请求
            HashMap<String, Object> feign = new HashMap<>(3);
            feign.put(SERVICE_NAME_TAG, "feignRequest");
            Object feignActive = JmxUtils.getAtt(FEIGN, COUNT);
            feign.put(ACTIVE_THREAD_TAG, feignActive);
            // Feign has no max-thread metric, so this entry has only serviceName and activeThread.
            list.add(feign);
        } else {
            // Dubbo请求
            HashMap<String, Object> dubbo = new HashMap<>(3);
            dubbo.put(SERVICE_NAME_TAG, "dubboRequest");
            Object dubboActive = JmxUtils.getAtt(DUBBO, COUNT);
            dubbo.put(ACTIVE_THREAD_TAG, dubboActive);
            dubbo.put(MAX_THREAD_TAG, JmxUtils.getAtt(DUBBO_MAX, VALUE));
            list.add(dubbo);

            // Feign请求
            HashMap<String, Object> feign = new HashMap<>(3);
            feign.put(SERVICE_NAME_TAG, "feignRequest");
            Object feignActive = JmxUtils.getAtt(FEIGN, COUNT);
            feign.put(ACTIVE_THREAD_TAG, feignActive);
            list.add(feign);
        }

        // 定时任务
        HashMap<String, Object> schedule = new HashMap<>(3);
        schedule.put(SERVICE_NAME_TAG, "scheduleRequest");
        Object scheduleActive = JmxUtils.getAtt(SCHEDULE, COUNT);
        schedule.put(ACTIVE_THREAD_TAG, scheduleActive);
        schedule.put(MAX_THREAD_TAG,
                JmxUtils.getAtt(SCHEDULE_MAX, COUNT));
        list.add(schedule);
        return list;
    }

    /**
     * 判断程序是否是优雅重启状态
     */
    public static boolean isRollingRestarting() {
        // Checks for the current application only and never creates the marker.
        return isRollingRestarting(Instance.getAppName(), false);
    }

    /**
     * 判断程序是否是优雅重启状态
     */
    public static boolean isRollingRestarting(String appName, boolean isCreat) {
        // The lock makes the existence check and the optional create one step for threads of this
        // JVM; deleteRollingRestartStatus takes the same lock.
        synchronized (ServiceStatusManage.class) {
            try {
                ZooEventifyCenter messageCenter = ZooEventifyCenterFactory.getMessageCenter();
                // 节点存在表示在滚动重启过程中。
                if (messageCenter.existsNode("gov.zk.url", getPath(""), appName)) {
                    // A present child for appName means a rolling restart is already under way, so
                    // no new marker is written.
                    return true;
                }
                //开始重启,创建标识位,key为路由前缀,写入的内容没有意义
                if (isCreat) {
                    // The first caller with isCreat true writes the marker and gets false, so
                    // later calls for the same appName get true until deleteRollingRestartStatus
                    // removes it; the stored value is not read anywhere in this class.
                    messageCenter.setNode("gov.zk.url", getPath(""), appName, "rolling", false);
                }
                return false;
            } catch (Exception e) {
                // A failure in either the check or the create reports not restarting, so callers
                // cannot tell an error from a free slot.
                log.warn("滚动重启-创建优雅重启状态标识位失败：", e);
                return false;
            }
        }
    }

    /**
     * 获取滚动重启中的所有服务
     */
    public static List<String> getScrollRestartingServers() {
        try {
            ZooEventifyCenter messageCenter = ZooEventifyCenterFactory.getMessageCenter();
            // Lists the app names that currently hold a marker under the restart prefix.
            return messageCenter.getChildrenNames("gov.zk.url", getPath(""));
        } catch (Exception e) {
            log.warn("获取滚动重启中的所有服务失败：", e);
            // Callers get null rather than an empty list when the node store fails.
            return null;
        }
    }

    /**
     * 删除优雅重启状态标识
     *
     * @param appName 应用
     */
    public static void deleteRollingRestartStatus(String appName) {
        try {
            // Uses the same lock as isRollingRestarting, so a delete cannot fall between its check
            // and its create.
            synchronized (ServiceStatusManage.class) {
                ZooEventifyCenter messageCenter = ZooEventifyCenterFactory.getMessageCenter();
                messageCenter.deleteNode("gov.zk.url", getPath(""), appName);
            }
        } catch (Exception e) {
            log.warn("删除优雅重启状态标识位失败：", e);
        }
    }

    /**
     * 获取相应重启信息节点
     *
     * @param appName 服务名称
     * @return 节点路径
     */
    private static String getPath(String appName) {
        // A non-empty appName becomes one path level with every slash removed, e.g. cluster c and
        // name a/b give c/runtime/monitor/GracefulRestart/ab; an empty name gives the prefix
        // itself, which is what every caller in this class passes.
        if (StringUtils.isNotEmpty(appName)) {
            //去除/服务中存在/
            appName = appName.replaceAll("/", "");
            return Instance.getClusterName() + SCROLL_RESTART_PATH + "/" + appName;
        }
        // 当服务名为空时,返回路由前缀
        return Instance.getClusterName() + SCROLL_RESTART_PATH;
    }

}
