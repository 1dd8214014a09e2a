/*
 * Bundles two readings into one reply map. "tableData" holds the per-request-type rows from
 * ServiceStatusManage, and "status" holds whether the monitor has paused this node. It serves the
 * goldeye path, where clients read the pause flag at /data/status.
 */
package kd.bos.ha.http.service.api;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.util.ApiResponse;
import kd.bos.instance.Instance;
import kd.bos.util.JSONUtils;

/**
 * Returns the status table and paused flag without changing anything; code 0 on success, -1 with
 * the message on failure.
 */
public class ServiceStatusApiHandler extends AbstractHttpHandler {

  @Override
  protected void handle0(HttpExchange exchange) throws IOException {
    ApiResponse<Map<String, Object>> response = new ApiResponse<>();
    // The capacity of 2 fits the two keys. If the second put throws, the map is dropped, because
    // setData is reached only on success.
    Map<String, Object> retMap = new HashMap<>(2);
    try {
      retMap.put("tableData", ServiceStatusManage.getServiceStatus());
      retMap.put("status", Instance.isPausedServiceByMonitor());
      response.setCode(0);
      response.setData(retMap);
    } catch (Exception e) {
      response.setCode(-1);
      response.setMsg(e.getMessage());
    }
    writeJson(JSONUtils.toString(response), exchange);
  }
}
