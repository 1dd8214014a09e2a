package kd.bos.ha.http.service.api.gracefulrestart;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.exception.KDException;
import kd.bos.eye.httpserver.EyeInstaller;
import kd.bos.ha.enterprise.LangRes;
import kd.bos.ha.http.service.api.CanStopk8sServiceHandler;
import kd.bos.ha.http.service.api.ServiceStatusManage;
import kd.bos.ha.http.service.api.gracefulrestart.vo.GracefulRestartForm;
import kd.bos.ha.manager.ServerManager;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.ServiceInfoFactory;
import kd.bos.mservice.monitor.ServiceInfo;
import kd.bos.threads.ThreadPools;
import kd.bos.util.JSONUtils;
import kd.bos.util.NetAddressUtils;

/**
 * Restarts this node gracefully, or the instances of the selected apps one at a time.
 */
public class GracefulRestartManager {

  private static final Log log = LogFactory.getLog(GracefulRestartManager.class);

  // How often active threads and an instance's answer are checked
  private static final long POLL_MS = 200;

  // Left between the decision to stop and the end of the process
  private static final int STOP_DELAY_MS = 1000;

  private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
      .connectTimeout(Duration.ofSeconds(1)).build();

  /**
   * Pauses this node at once; in the background, waits until no request type has active threads,
   * or customWaitTime seconds at most, then stops the server.
   */
  public static void singleNodeGracefulRestart(int customWaitTime) {
    ServerManager.getManager().pauseServer();
    ThreadPools.executeOnce("GracefulRestart-single", () -> {
      long deadline = System.currentTimeMillis() + customWaitTime * 1000L;
      while (!CanStopk8sServiceHandler.canStop() && System.currentTimeMillis() < deadline) {
        sleep();
      }
      log.info("滚动重启-当前节点停止服务");
      ServerManager.getManager().stopServer(STOP_DELAY_MS);
    });
  }

  /**
   * The node that serves the page must not restart itself in a rolling restart that it drives.
   */
  public static void checkIsWebNode(String appName) {
    if (Instance.getAppName().equals(appName)) {
      throw new KDException(LangRes.get("GracefulRestartManager_0",
          "Service [{0}] serves this page and cannot be restarted from it", appName));
    }
  }

  public static void toRestart(GracefulRestartForm form) {
    toRestartAllServer(form);
  }

  /**
   * In the background, restarts the selected apps one by one and each app's instances one at a
   * time. This node goes last, after its app's marker is gone.
   */
  public static void toRestartAllServer(GracefulRestartForm form) {
    ThreadPools.executeOnce("GracefulRestart-rolling", () -> {
      String self = NetAddressUtils.getLocalIpAddress() + ":" + EyeInstaller.getPort();
      boolean restartSelf = false;
      for (String appName : form.getSelectAppNames()) {
        List<ServiceInfo> instances = ServiceInfoFactory.get().getServiceList().stream()
            .filter(info -> info.getAppName().equals(appName)).collect(Collectors.toList());
        if (instances.isEmpty() || ServiceStatusManage.isRollingRestarting(appName, true)) {
          log.warn("滚动重启-跳过服务{}：无实例或已在滚动重启中", appName);
          continue;
        }
        try {
          for (ServiceInfo info : instances) {
            if (self.equals(info.getAddress())) {
              restartSelf = true;
            } else {
              restartInstance(info.getAddress(), form.getCustomWaitTime());
            }
          }
        } finally {
          ServiceStatusManage.deleteRollingRestartStatus(appName);
        }
      }
      if (restartSelf) {
        singleNodeGracefulRestart(form.getCustomWaitTime());
      }
    });
  }

  /**
   * Asks the instance to restart, then waits until it stops answering and answers again, for
   * customWaitTime seconds at most.
   */
  private static void restartInstance(String address, int customWaitTime) {
    long deadline = System.currentTimeMillis() + customWaitTime * 1000L;
    try {
      String body = JSONUtils.toString(Map.of("action", "singleRestart", "customWaitTime", customWaitTime));
      HttpResponse<String> answer = CLIENT.send(HttpRequest.newBuilder(URI.create("http://" + address + "/goldeye/gracefulRestart"))
          .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body)).build(),
          HttpResponse.BodyHandlers.ofString());
      log.info("滚动重启-实例" + address + "应答：" + answer.body());
    } catch (Exception e) {
      log.warn("滚动重启-请求实例" + address + "重启失败：", e);
      return;
    }
    waitAnswering(address, false, deadline);
    waitAnswering(address, true, deadline);
  }

  private static void waitAnswering(String address, boolean answering, long deadline) {
    while (isAnswering(address) != answering && System.currentTimeMillis() < deadline) {
      sleep();
    }
  }

  private static boolean isAnswering(String address) {
    try {
      CLIENT.send(HttpRequest.newBuilder(URI.create("http://" + address + "/goldeye/serviceStatus"))
          .timeout(Duration.ofSeconds(1)).build(), HttpResponse.BodyHandlers.discarding());
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  private static void sleep() {
    try {
      Thread.sleep(POLL_MS);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
