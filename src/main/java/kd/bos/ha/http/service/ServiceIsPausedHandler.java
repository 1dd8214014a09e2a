/*
 * Replies with code 0 and the monitor's pause flag read from Instance. Nothing here changes the
 * flag; ServerManager's pauseServer and resumeServer set it.
 */
package kd.bos.ha.http.service;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import kd.bos.eye.util.ApiResponse;
import kd.bos.instance.Instance;
import kd.bos.monitor.httpserver.AbstractHttpHandler;
import kd.bos.util.JSONUtils;

/**
 * Answers whether the monitor has paused this node.
 */
public class ServiceIsPausedHandler extends AbstractHttpHandler {

  @Override
  protected void handle0(HttpExchange exchange) throws IOException {
    ApiResponse<Boolean> response = new ApiResponse<>();
    response.setCode(0);
    response.setData(Instance.isPausedServiceByMonitor());
    writeJson(JSONUtils.toString(response), exchange);
  }
}
