/*
 * End-to-end tests of the restart endpoints on the eye port. This JVM's node, with appName web and
 * started once by TestNode, receives the requests, and child JVMs play the instances it restarts.
 * Each test sets the mservice.instances system property to list instances as app@host:eyePort,
 * separated by commas. Scroll restart is checked by comparing when Supervised children exit and
 * come back. Single restart is checked by driving the child's active-request counter through its
 * /stub/counter path.
 */
package kd.bos.ha;

import static kd.bos.ha.TestNode.eye;
import static kd.bos.ha.TestNode.get;
import static kd.bos.ha.TestNode.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.ha.http.service.api.ServiceStatusManage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RestartTest {

    @BeforeAll
    static void startNode() {
        // Only the first call starts the node; later calls return at once, so every test here
        // shares one node.
        TestNode.start();
    }

    @AfterEach
    void clearInstances() {
        // Removing the property keeps one test's instance list from leaking into the next.
        System.clearProperty("mservice.instances");
    }

    @Test
    void scrollRestartRestartsInstancesOneAfterTheOther() throws Exception {
        Supervised first = new Supervised("appA");
        Supervised second = new Supervised("appA");
        try {
            // Both entries are appA, and each points at its own Supervised child's eye port.
            System.setProperty("mservice.instances", "appA@localhost:" + first.eyePort + ",appA@localhost:" + second.eyePort);
            JsonNode answer = json("POST", eye("/external/scrollRestart"),
                    "{\"scrollRestartForm\":{\"selectAppNames\":[\"appA\"],\"customWaitTime\":30}}");
            // A 200 code only means the request was accepted; the restarts happen afterwards,
            // hence the await below.
            assertEquals(200, answer.get("code").asInt());

            // Done when the second instance has come back once and the node lists no server as
            // still scroll-restarting, within 40 s.
            TestNode.await(() -> second.restarts.size() == 1 && ServiceStatusManage.getScrollRestartingServers().isEmpty(), 40_000);
            assertEquals(1, first.restarts.size());
            // Supervised stamps a restart before starting the new child, so an exit stamp later
            // than it shows the second instance was stopped only after the first had been
            // restarted.
            assertTrue(second.exits.get(0) > first.restarts.get(0), "the second waits until the first is back");
        } finally {
            first.close();
            second.close();
        }
    }

    @Test
    void singleRestartPausesAndWaitsForActiveThreads() throws Exception {
        int monitorPort = TestNode.freePort();
        int eyePort = TestNode.freePort();
        // startChild returns only once the child's eye port answers.
        Process node = TestNode.startChild("single", monitorPort, eyePort);
        // The count is appended per call; 1 marks one active request and 0 marks none.
        String counter = "http://localhost:" + monitorPort + "/stub/counter?name=kd.metrics.servletfilter.activeRequests&count=";
        try {
            TestNode.send("GET", counter + 1, null);
            JsonNode answer = json("POST", "http://localhost:" + eyePort + "/goldeye/gracefulRestart",
                    "{\"action\":\"singleRestart\",\"customWaitTime\":60}");
            assertTrue(answer.get("status").asBoolean());
            // With one request still active after 1.5 s, the node must not have gone down yet.
            Thread.sleep(1500);
            assertTrue(node.isAlive());
            TestNode.send("GET", counter + 0, null);
            // Once the count drops to 0 the child ends by itself within 10 s; nothing restarts it,
            // unlike Supervised.
            TestNode.await(() -> !node.isAlive(), 10_000);
        } finally {
            // destroy also runs when an assertion fails first, so no child outlives the test.
            node.destroy();
        }
    }

    @Test
    void rollingRestartRefusesThisNodesAppAndAnEmptySelection() throws Exception {
        // web is this node's own app, so the whole selection is refused with -1 and a message
        // naming it, even though other is listed too.
        JsonNode own = json("POST", eye("/goldeye/gracefulRestart"), "{\"action\":\"rollingRestart\",\"selectAppNames\":[\"other\",\"web\"]}");
        assertEquals(-1, own.get("code").asInt());
        assertTrue(own.get("msg").asText().contains("web"));
        // A request with no selectAppNames is refused the same way.
        assertEquals(-1, json("POST", eye("/goldeye/gracefulRestart"), "{\"action\":\"rollingRestart\"}").get("code").asInt());
    }

    @Test
    void externalApisRefuseBadRequests() throws Exception {
        // Only appB exists, so x and y below are unknown.
        System.setProperty("mservice.instances", "appB@localhost:1");
        assertEquals(405, get(eye("/external/scrollRestart")).get("code").asInt());
        assertEquals(405, json("POST", eye("/external/getServiceList"), null).get("code").asInt());
        // A body without scrollRestartForm gives 422, while a form without selectAppNames gives
        // 400.
        assertEquals(422, json("POST", eye("/external/scrollRestart"), "{}").get("code").asInt());
        assertEquals(400, scroll("{}").get("code").asInt());
        assertEquals("x does not exist or has been offline", scroll("{\"selectAppNames\":[\"x\"]}").get("message").asText());
        // Several unknown names are joined with commas, followed by the all-missing message.
        assertEquals("x,y,All the services not exist or are offline, so there is no need to restart",
                scroll("{\"selectAppNames\":[\"x\",\"y\"]}").get("message").asText());
    }

    @Test
    void getServiceListListsAppNames() throws Exception {
        // appB is listed twice.
        System.setProperty("mservice.instances", "appB@localhost:1,appC@localhost:2,appB@localhost:3");
        JsonNode answer = get(eye("/external/getServiceList"));
        assertEquals(200, answer.get("code").asInt());
        // The list holds each app once, appB before appC.
        assertEquals("[\"appB\",\"appC\"]", answer.get("data").toString());
    }

    private static JsonNode scroll(String form) throws Exception {
        return json("POST", eye("/external/scrollRestart"), "{\"scrollRestartForm\":" + form + "}");
    }

    /** A child node that, like a container platform, is started again a second after it ends. */
    private static final class Supervised {
        /**
         * The same eye port is kept across restarts, so the node's instance list stays valid.
         */
        final int eyePort = TestNode.freePort();
        /**
         * Millisecond stamps. They are copy-on-write lists because the supervisor thread adds to
         * them while the test thread reads.
         */
        final List<Long> exits = new CopyOnWriteArrayList<>();
        final List<Long> restarts = new CopyOnWriteArrayList<>();
        /**
         * closed and process are volatile because the test thread and the supervisor thread both
         * read and write them.
         */
        private volatile boolean closed;
        private volatile Process process;

        Supervised(String app) throws Exception {
            int monitorPort = TestNode.freePort();
            process = TestNode.startChild(app, monitorPort, eyePort);
            Thread supervisor = new Thread(() -> {
                try {
                    while (!closed) {
                        // Wakes when the child ends, whether the node restarted it or close
                        // destroyed it.
                        process.waitFor();
                        exits.add(System.currentTimeMillis());
                        Thread.sleep(1000);
                        // close may have run during the one-second pause, and then no new child is
                        // started.
                        if (!closed) {
                            restarts.add(System.currentTimeMillis());
                            process = TestNode.startChild(app, monitorPort, eyePort);
                            // close may have run while startChild waited for the new child to
                            // answer, destroying only the old process, so the new one is ended
                            // here.
                            if (closed) {
                                process.destroy();
                            }
                        }
                    }
                } catch (Exception e) {
                    // the test ends it
                }
            });
            // Daemon, so a supervisor blocked in waitFor does not keep the JVM alive.
            supervisor.setDaemon(true);
            supervisor.start();
        }

        void close() {
            // closed is set before destroy, so the supervisor, woken by that exit, does not start
            // a new child.
            closed = true;
            process.destroy();
        }
    }
}
