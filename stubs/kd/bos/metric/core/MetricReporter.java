package kd.bos.metric.core;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Counting;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.codahale.metrics.jmx.JmxReporter;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kd.bos.eye.api.alarm.config.AlarmConfigUtils;
import kd.bos.eye.util.ExchangeVueUtils;
import kd.bos.ha.watch.reporter.HaWatchSender;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metric.reporter.cloudmetric.measurements.Measure;

/**
 * Stand-in for the platform's metrics: one dropwizard registry, shown on JMX under the domain
 * kd.metrics. While the HA watch is started, every interval seconds of the alarm config it sends
 * each metric as a Measure (category and name split at the name's last dot) through a HaWatchSender.
 */
public class MetricReporter {
    private static final Log log = LogFactory.getLog(MetricReporter.class);
    private static final MetricRegistry REGISTRY = new MetricRegistry();
    private static final List<Class<?>> TYPES =
            List.of(Counter.class, Gauge.class, Meter.class, Histogram.class, Timer.class);
    private static ScheduledExecutorService haWatch;

    static {
        JmxReporter.forRegistry(REGISTRY).inDomain("kd.metrics").build().start();
    }

    public static MetricRegistry getRegistry() {
        return REGISTRY;
    }

    public static synchronized void startHAWatch() {
        if (haWatch != null) {
            return;
        }
        HaWatchSender sender = new HaWatchSender();
        haWatch = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, "HAWatch-reporter");
            thread.setDaemon(true);
            return thread;
        });
        long interval = AlarmConfigUtils.getIntervalSecondes();
        haWatch.scheduleAtFixedRate(() -> report(sender), interval, interval, TimeUnit.SECONDS);
    }

    public static synchronized void stopHAWatch() {
        if (haWatch != null) {
            haWatch.shutdownNow();
            haWatch = null;
        }
    }

    private static void report(HaWatchSender sender) {
        try {
            long now = System.currentTimeMillis();
            for (Map.Entry<String, Metric> entry : REGISTRY.getMetrics().entrySet()) {
                Metric metric = entry.getValue();
                Object value = metric instanceof Counting ? ((Counting) metric).getCount()
                        : ((Gauge<?>) metric).getValue();
                if (value instanceof Number) {
                    String name = entry.getKey();
                    int dot = name.lastIndexOf('.');
                    String type = TYPES.stream().filter(t -> t.isInstance(metric)).findFirst().get().getSimpleName();
                    sender.send(new Measure(name.substring(0, Math.max(dot, 0)), name.substring(dot + 1),
                            new HashMap<>(), now, (Number) value, type));
                }
            }
            sender.flush();
        } catch (RuntimeException e) {
            log.error("HA watch report failed", e);
        }
    }

    /** Sets the counter named by the query's name to its count. */
    public static void setCounter(HttpExchange exchange) throws IOException {
        Map<String, String> params = ExchangeVueUtils.parseParameters(exchange);
        Counter counter = REGISTRY.counter(params.get("name"));
        counter.inc(Long.parseLong(params.get("count")) - counter.getCount());
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }
}
