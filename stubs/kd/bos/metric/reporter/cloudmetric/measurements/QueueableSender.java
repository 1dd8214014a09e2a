package kd.bos.metric.reporter.cloudmetric.measurements;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the platform's queued sender: a batch goes to doSend when the queue is full and on
 * flush, at the end of each report. maxCacheTime is accepted and not used.
 */
public abstract class QueueableSender {
    private final int queueSize;
    private final List<Measure> queue = new ArrayList<>();

    public QueueableSender(int queueSize) {
        this.queueSize = queueSize;
    }

    public QueueableSender(int queueSize, int maxCacheTime) {
        this(queueSize);
    }

    public synchronized void send(Measure measure) {
        queue.add(measure);
        if (queue.size() >= queueSize) {
            flush();
        }
    }

    public synchronized void flush() {
        if (!queue.isEmpty()) {
            doSend(new ArrayList<>(queue));
            queue.clear();
        }
    }

    protected abstract boolean doSend(Collection<Measure> measuresToSend);
}
