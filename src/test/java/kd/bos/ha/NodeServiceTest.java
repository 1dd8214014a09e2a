/*
 * Drives a started test node over HTTP through its monitor paths and its goldeye paths. It checks
 * that pause and resume agree across every status endpoint and the k8s probe, and that active
 * request counters block stopping and add up. It also checks which request types the status table
 * lists for each rpcType, the rolling-restart marker, and that stopservice answers before a child
 * process exits.
 */
package kd.bos.ha;

import static kd.bos.ha.TestNode.eye;
import static kd.bos.ha.TestNode.get;
import static kd.bos.ha.TestNode.monitor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.codahale.metrics.Counter;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.ha.http.service.api.ServiceStatusManage;
import kd.bos.metric.core.MetricReporter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NodeServiceTest {

    @BeforeAll
    static void startNode() {
        TestNode.start();
    }

    @Test
    void pauseShowsEverywhereAndResumeUndoesIt() throws Exception {
        // Pausing through the monitor replies with status true; the goldeye serviceReuse call
        // resumes and replies with false.
        assertTrue(get(monitor("/monitor0/service/pauseservice")).at("/data/status").asBoolean());
        assertPaused(true);
        assertFalse(get(eye("/goldeye/serviceReuse")).at("/data/status").asBoolean());
        assertPaused(false);

        // The reverse pairing: pause through goldeye, then resume through the monitor, whose reply
        // carries code 0.
        assertTrue(get(eye("/goldeye/pauseService/")).at("/data/status").asBoolean());
        assertPaused(true);
        assertEquals(0, get(monitor("/monitor0/service/resumeservice")).get("code").asInt());
        assertPaused(false);
    }

    @Test
    void exitClusterPausesTheNode() throws Exception {
        // exitcluster replies with code 1 and leaves the node paused. The resume afterwards keeps
        // later tests unpaused.
        assertEquals(1, get(monitor("/monitor0/service/exitcluster")).get("code").asInt());
        assertPaused(true);
        get(monitor("/monitor0/service/resumeservice"));
    }

    @Test
    void activeThreadsBlockStoppingAndAddUp() throws Exception {
        // The status table reads these registry counters as active threads. 2 web plus 3 mq makes
        // the expected total of 5.
        Counter web = MetricReporter.getRegistry().counter("kd.metrics.servletfilter.activeRequests");
        Counter mq = MetricReporter.getRegistry().counter("kd.metrics.mq.consumer.activeConsumers");
        web.inc(2);
        mq.inc(3);
        try {
            // canstopk8s replies with code 1 while any thread is active, and 0 once every counter
            // is back to zero.
            assertEquals(1, get(monitor("/monitor0/service/canstopk8s")).get("code").asInt());
            assertEquals(5, get(monitor("/monitor0/service/serviceactivecount")).get("data").asInt());
            JsonNode status = get(monitor("/monitor0/service/servicestatus")).get("data");
            assertEquals("webRequest", status.get(0).get("serviceName").asText());
            assertEquals(2, status.get(0).get("activeThread").asInt());
        } finally {
            // These are shared registry counters, so they are decremented in finally, even after a
            // failed assert, to keep other tests at zero.
            web.dec(2);
            mq.dec(3);
        }
        assertEquals(0, get(monitor("/monitor0/service/canstopk8s")).get("code").asInt());
        assertEquals(0, get(monitor("/monitor0/service/serviceactivecount")).get("data").asInt());
    }

    @Test
    void rpcTypeChoosesTheRpcEntries() {
        try {
            // Without rpcType both the dubbo and feign rows appear; setting it keeps only the
            // matching one. The order stays web, mq, rpc, then schedule.
            assertEquals(List.of("webRequest", "mqRequest", "dubboRequest", "feignRequest", "scheduleRequest"), names());
            System.setProperty("mservice.rpcType", "dubbo");
            assertEquals(List.of("webRequest", "mqRequest", "dubboRequest", "scheduleRequest"), names());
            System.setProperty("mservice.rpcType", "feign");
            assertEquals(List.of("webRequest", "mqRequest", "feignRequest", "scheduleRequest"), names());
        } finally {
            // Cleared in finally, because system properties outlive the test.
            System.clearProperty("mservice.rpcType");
        }
    }

    @Test
    void rollingRestartMarkerIsCreatedOnceAndDeleted() {
        // The first call with true creates the marker and returns false. Later checks with false
        // only read it and see it.
        assertFalse(ServiceStatusManage.isRollingRestarting("marked", true));
        assertTrue(ServiceStatusManage.isRollingRestarting("marked", false));
        assertEquals(List.of("marked"), ServiceStatusManage.getScrollRestartingServers());
        ServiceStatusManage.deleteRollingRestartStatus("marked");
        assertFalse(ServiceStatusManage.isRollingRestarting("marked", false));
    }

    @Test
    void stopAnswersThenEndsTheProcessAfterTheTimeout() throws Exception {
        int monitorPort = TestNode.freePort();
        // A separate child node, so that the exit ends that process and not the one running the
        // tests.
        Process node = TestNode.startChild("stopped", monitorPort, TestNode.freePort());
        try {
            JsonNode answer = get("http://localhost:" + monitorPort + "/monitor0/service/stopservice?timeout=1000");
            // The reply arrives and the process is still alive, because the 1000 ms timeout holds
            // back the exit. The await then gives it up to 10 s to end.
            assertEquals("Server will shutdown in 1000 millSeconds. ", answer.get("data").asText());
            assertTrue(node.isAlive());
            TestNode.await(() -> !node.isAlive(), 10_000);
        } finally {
            node.destroy();
        }
    }

    /**
     * The pause flag from the monitor, the goldeye status and the probe on both monitor prefixes
     * must all agree. The probe returns 503 while paused and 200 otherwise.
     */
    private static void assertPaused(boolean paused) throws Exception {
        assertEquals(paused, get(monitor("/monitor0/service/serviceispaused")).get("data").asBoolean());
        assertEquals(paused, get(eye("/goldeye/serviceStatus")).at("/data/status").asBoolean());
        for (String path : new String[] {"/monitor/service/healthcheckk8s", "/monitor0/service/healthcheckk8s"}) {
            assertEquals(paused ? 503 : 200, TestNode.send("GET", monitor(path), null).statusCode());
        }
    }

    private static List<Object> names() {
        // The serviceName of each status row, in table order.
        return ServiceStatusManage.getServiceStatus().stream().map(m -> m.get("serviceName")).collect(Collectors.toList());
    }
}
