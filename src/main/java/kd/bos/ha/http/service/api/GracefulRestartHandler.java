/*
 * Handles restart requests from the eye server: either a rolling restart of selected applications
 * or a graceful restart of this node alone. Requests made outside a container are rejected. The
 * body is read as a JSON form; when there is none, the action comes from the request parameters.
 * Every outcome is answered as a JSON map. Success carries the current service status, the monitor
 * pause flag and code 0; any exception gives code -1 and the message.
 */
package kd.bos.ha.http.service.api;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.eye.api.oplog.OpLogManager;
import kd.bos.eye.api.oplog.OpLogger;
import kd.bos.eye.api.oplog.OpType;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.util.ExchangeVueUtils;
import kd.bos.ha.enterprise.LangRes;
import kd.bos.ha.http.service.api.gracefulrestart.GracefulRestartManager;
import kd.bos.ha.http.service.api.gracefulrestart.vo.GracefulRestartForm;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.EnvUtils;
import kd.bos.util.JSONUtils;
import kd.bos.util.NetAddressUtils;

public class GracefulRestartHandler extends AbstractHttpHandler {

  private static final Log log = LogFactory.getLog(GracefulRestartHandler.class);

  private static final OpLogger OPLOGGER = OpLogManager.getLogger();

  @Override
  protected void handle0(HttpExchange exchange) throws IOException {
    Map<String, Object> response = new HashMap<>(2);

    try {
      boolean runningInsideContainer = EnvUtils.isRunningInsideContainer();
      if (!runningInsideContainer) {
        throw new KDException(BosErrorCode.bOS, "The service can only be restarted in a container environment!!");
      }
      String action;
      int customWaitTime;

      // 解析请求
      GracefulRestartForm gracefulRestartForm =
              ExchangeVueUtils.parseJsonFromPost(exchange, GracefulRestartForm.class);
      // Without a JSON form only the action is known and the wait time is fixed at 2147483. A
      // rollingRestart sent this way always fails, because the app names come only from the form.
      if (gracefulRestartForm == null) {
        Map<String, String> params = ExchangeVueUtils.parseParameters(exchange);
        action = params.get("action");
        customWaitTime = 2147483;
      } else {
        action  = gracefulRestartForm.getAction();
        customWaitTime = gracefulRestartForm.getCustomWaitTime();
      }

      if ("rollingRestart".equals(action)) {
        // 滚动重启
        String[] appNameArr = null;
        if (gracefulRestartForm != null) {
          appNameArr = gracefulRestartForm.getSelectAppNames();
        }
        if (appNameArr == null || appNameArr.length == 0) {
          throw new KDException(ResManager.loadKDString("请选择需要滚动重启的服务", "GracefulRestartHandler_0", "bos-ha"));
        }
        for (String appName : appNameArr) {
          // Every selected app is checked before toRestart; if a check throws, the loop ends
          // before any restart is requested.
          GracefulRestartManager.checkIsWebNode(appName);
        }
        log.info("滚动重启-通过Monitor页面手动开始滚动重启,重启的服务包括："+ String.join(",", appNameArr));
        GracefulRestartManager.toRestart(gracefulRestartForm);

        // The operation log is written only after toRestart returns, so a restart that throws is
        // logged locally and reported as code -1.
        OPLOGGER.opLog(exchange, OpType.EXECUTE,
                LangRes.get("GracefulRestartHandler_1", "Rolling Restart"),
                LangRes.get("GracefulRestartHandler_2", "Calling Rolling Restart Interface to Restart Services, Including: {0}", String.join(",", appNameArr)));
      } else if ("singleRestart".equals(action)) { // 单节点重启
        log.info("滚动重启-当前节点接收到滚动重启命令开始重启...");

        String ip = NetAddressUtils.getLocalIpAddress();
        OPLOGGER.opLog(exchange, OpType.EXECUTE,
                LangRes.get("ServiceHandler_1", "Service Management"),LangRes.get("ServiceHandler_2", "Gracefully Restarted Service on Node [{0}]", ip));

        // customWaitTime comes from the form, or is the fixed value when parameters were used.
        GracefulRestartManager.singleNodeGracefulRestart(customWaitTime);

      }
      // An action matching neither name falls through to here and still gets code 0 with the
      // current status.
      response.put("data", ServiceStatusManage.getServiceStatus());
      response.put("status", Instance.isPausedServiceByMonitor());
      response.put("code", 0);
    } catch (Exception e) {
      log.error("滚动重启异常： ", e);

      response.put("code", -1);
      response.put("msg", e.getMessage());
    }
    String ret = JSONUtils.toString(response);
    writeJson(ret, exchange);
  }

}
