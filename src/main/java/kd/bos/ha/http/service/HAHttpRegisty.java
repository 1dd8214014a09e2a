/*
 * Registers the node-level service control endpoints on the monitor HTTP server, each bound to a
 * constructor reference or lambda that creates its handler. The endpoints cover stop, pause,
 * resume, active count, status, pause state, Kubernetes health check, can-stop and exit-cluster
 * requests.
 */
package kd.bos.ha.http.service;

import kd.bos.ha.http.service.api.CanStopk8sServiceHandler;
import kd.bos.ha.http.service.api.ExitClusterServiceHandler;
import kd.bos.ha.http.service.healthcheck.HealthCheckK8SHandler;
import kd.bos.monitor.httpserver.MonitorInstaller;

public class HAHttpRegisty {

    public static void register() {
        MonitorInstaller.registyHandler("/monitor0/service/stopservice", StopServiceHandler::new);
        // One handler class serves both resume and pause; the boolean selects pausing (true) or
        // resuming (false).
        MonitorInstaller.registyHandler("/monitor0/service/resumeservice", () -> new PauseServiceHandler(false));
        MonitorInstaller.registyHandler("/monitor0/service/pauseservice", () -> new PauseServiceHandler(true));
        MonitorInstaller.registyHandler("/monitor0/service/serviceactivecount", ServiceActiveCountHandler::new);
        MonitorInstaller.registyHandler("/monitor0/service/servicestatus", ServiceStatusHandler::new);
        MonitorInstaller.registyHandler("/monitor0/service/serviceispaused", ServiceIsPausedHandler::new);
        // The Kubernetes health check is reachable under both the monitor and monitor0 prefixes.
        MonitorInstaller.registyHandler("/monitor/service/healthcheckk8s", HealthCheckK8SHandler::new);
        MonitorInstaller.registyHandler("/monitor0/service/healthcheckk8s", HealthCheckK8SHandler::new);
        MonitorInstaller.registyHandler("/monitor0/service/canstopk8s", CanStopk8sServiceHandler::new);
        MonitorInstaller.registyHandler("/monitor0/service/exitcluster", ExitClusterServiceHandler::new);
    }
}
