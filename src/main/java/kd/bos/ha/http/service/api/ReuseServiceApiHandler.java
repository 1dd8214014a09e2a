/*
 * Resumes this node's paused server on request and replies with the refreshed service status table
 * and the monitor pause flag. The resume is logged with the local IP before it runs. On any
 * exception the reply has code -1 with the message, and a second log entry records the failure
 * text.
 */
package kd.bos.ha.http.service.api;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kd.bos.eye.api.oplog.OpLogManager;
import kd.bos.eye.api.oplog.OpLogger;
import kd.bos.eye.api.oplog.OpType;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.util.ApiResponse;
import kd.bos.ha.enterprise.LangRes;
import kd.bos.ha.manager.ServerManager;
import kd.bos.instance.Instance;
import kd.bos.util.JSONUtils;
import kd.bos.util.NetAddressUtils;

public class ReuseServiceApiHandler extends AbstractHttpHandler {

  private static final OpLogger OPLOGGER = OpLogManager.getLogger();

  @Override
  protected void handle0(HttpExchange exchange) throws IOException {
    ApiResponse<Map<String, Object>> response = new ApiResponse<>();
    Map<String, Object> retMap = new HashMap<>(2);

    // Looked up before the try so the success and failure entries both name the node; a failure
    // here escapes instead of giving a -1 reply.
    String ip = NetAddressUtils.getLocalIpAddress();
    try {
      OPLOGGER.opLog(exchange,
          OpType.EXECUTE,
          LangRes.get("ServiceHandler_1", "Service Management"),
          LangRes.get("ServiceHandler_5", "Resumed Service on Node [{0}]", ip));

      ServerManager.getManager().resumeServer();
      // Status is read only after resumeServer returns; if resuming throws, these lines are
      // skipped and the response data stays unset.
      retMap.put("tableData", ServiceStatusManage.getServiceStatus());
      retMap.put("status", Instance.isPausedServiceByMonitor());

      response.setCode(0);
      response.setData(retMap);
    } catch (Exception e) {
      response.setCode(-1);
      response.setMsg(e.getMessage());
      OPLOGGER.opLog(exchange,
          OpType.EXECUTE,
          LangRes.get("ServiceHandler_1", "Service Management"),
          LangRes.get("ServiceHandler_6", "Exception While Resuming Service on Node [{0}]:", ip) + e.getMessage());
    }
    String ret = JSONUtils.toString(response);
    writeJson(ret, exchange);
  }
}
