/*
 * Replies with the rows from ServiceStatusManage as they are, one map per request type, wrapped in
 * an ApiResponse. On an exception the reply has code -1 and the message instead.
 */
package kd.bos.ha.http.service;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import kd.bos.eye.util.ApiResponse;
import kd.bos.ha.http.service.api.ServiceStatusManage;
import kd.bos.monitor.httpserver.AbstractHttpHandler;
import kd.bos.util.JSONUtils;

/**
 * Answers the active and maximum threads of each request type.
 */
public class ServiceStatusHandler extends AbstractHttpHandler {

  @Override
  protected void handle0(HttpExchange exchange) throws IOException {
    ApiResponse<List<Map<String, Object>>> response = new ApiResponse<>();
    try {
      // Data is set before the code, so when getServiceStatus throws, data stays unset in the
      // error reply.
      response.setData(ServiceStatusManage.getServiceStatus());
      response.setCode(0);
    } catch (Exception e) {
      response.setCode(-1);
      response.setMsg(e.getMessage());
    }
    writeJson(JSONUtils.toString(response), exchange);
  }
}
