/*
 * Reports as JSON whether this node can be stopped, judged by active threads in the service status
 * list. Code 0 means it can stop and 1 means some request type still has active threads. Code -1
 * means reading the status failed, with the message attached. Data is always an empty map.
 */
package kd.bos.ha.http.service.api;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.eye.util.ApiResponse;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.monitor.httpserver.AbstractHttpHandler;
import kd.bos.util.JSONUtils;

public class CanStopk8sServiceHandler extends AbstractHttpHandler {
  private static final Log logger = LogFactory.getLog(CanStopk8sServiceHandler.class);

  @Override
  protected void handle0(HttpExchange exchange) throws IOException {
    ApiResponse<Map<String, Object>> response = new ApiResponse<>();

    try {
      response.setCode(canStop() ? 0 : 1);
    } catch (Exception e) {
      response.setCode(-1);
      response.setMsg(e.getMessage());
      logger.error("Get service status error", e);
    }
    response.setData(Collections.emptyMap());
    String ret = JSONUtils.toString(response);
    writeJson(ret, exchange);
  }

  /**
   * True when no request type has active threads.
   */
  public static boolean canStop() {
    List<Map<String, Object>> serviceStatus = ServiceStatusManage.getServiceStatus();
    boolean canStop = true;
    if (serviceStatus != null && serviceStatus.size() > 0) {
      for (Map<String, Object> status : serviceStatus) {
        Object count = status.get("activeThread");
        // Counts are compared as text, so only a value printing exactly 0 passes. A null or empty
        // list, or entries without activeThread, leave the result true. Example: counts 0 then 3
        // break at the second entry and return false.
        if (count != null && !"0".equals(count.toString())) {
          canStop = false;
          break;
        }
      }
    }
    return canStop;
  }
}
