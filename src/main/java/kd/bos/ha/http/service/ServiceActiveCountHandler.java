/*
 * Sums the "activeThread" entries of the service status table, one row per request type, and
 * replies with the total in an ApiResponse. For example, rows with 2 and 3 active threads give 5.
 * Rows whose value is absent or not a Number add nothing.
 */
package kd.bos.ha.http.service;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

import kd.bos.eye.util.ApiResponse;
import kd.bos.ha.http.service.api.ServiceStatusManage;
import kd.bos.monitor.httpserver.AbstractHttpHandler;
import kd.bos.util.JSONUtils;

/**
 * Answers the sum of the active threads of all request types; a missing figure counts as 0.
 */
public class ServiceActiveCountHandler extends AbstractHttpHandler {

  @Override
  protected void handle0(HttpExchange exchange) throws IOException {
    ApiResponse<Long> response = new ApiResponse<>();
    try {
      long count = 0;
      for (Map<String, Object> status : ServiceStatusManage.getServiceStatus()) {
        Object active = status.get("activeThread");
        if (active instanceof Number) {
          count += ((Number) active).longValue();
        }
      }
      response.setCode(0);
      response.setData(count);
    } catch (Exception e) {
      response.setCode(-1);
      response.setMsg(e.getMessage());
    }
    writeJson(JSONUtils.toString(response), exchange);
  }
}
