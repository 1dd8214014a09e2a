package kd.bos.ha.http.service.healthcheck;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import kd.bos.instance.Instance;
import kd.bos.monitor.httpserver.AbstractHttpHandler;

/**
 * The k8s probe: HTTP 200 while the node serves, 503 while the monitor has paused it, so that a
 * paused node is taken out of service.
 */
public class HealthCheckK8SHandler extends AbstractHttpHandler {

  @Override
  protected void handle0(HttpExchange exchange) throws IOException {
    exchange.sendResponseHeaders(Instance.isPausedServiceByMonitor() ? 503 : 200, -1);
  }
}
