/*
 * Takes this node out of the cluster by pausing its server, after writing an operation log entry
 * that names the local IP. Success sets code 1 and failure sets code 0 with the exception message,
 * unlike the 0 success code of the pause and resume handlers. Data is always an empty map.
 */
package kd.bos.ha.http.service.api;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import kd.bos.eye.api.oplog.OpLogManager;
import kd.bos.eye.api.oplog.OpLogger;
import kd.bos.eye.api.oplog.OpType;
import kd.bos.eye.util.ApiResponse;
import kd.bos.ha.enterprise.LangRes;
import kd.bos.ha.manager.ServerManager;
import kd.bos.monitor.httpserver.AbstractHttpHandler;
import kd.bos.util.JSONUtils;
import kd.bos.util.NetAddressUtils;

public class ExitClusterServiceHandler extends AbstractHttpHandler {

  private static final OpLogger OPLOGGER = OpLogManager.getLogger();

  @Override
  protected void handle0(HttpExchange exchange) throws IOException {
    ApiResponse<Map<String, Object>> response = new ApiResponse<>();

    try {
      String ip = NetAddressUtils.getLocalIpAddress();
      // The entry is written before pausing, so it is recorded even when pauseServer then throws.
      OPLOGGER.opLog(exchange,
          OpType.EXECUTE,
          LangRes.get("ServiceHandler_8", "PAAS platform"),
          LangRes.get("ServiceHandler_3", "Paused Service on Node [{0}]", ip));

      ServerManager.getManager().pauseServer();
      response.setCode(1);

    } catch (Exception e) {
      response.setCode(0);
      response.setMsg(e.getMessage());
    }
    response.setData(Collections.emptyMap());
    String ret = JSONUtils.toString(response);
    writeJson(ret, exchange);
  }
}
