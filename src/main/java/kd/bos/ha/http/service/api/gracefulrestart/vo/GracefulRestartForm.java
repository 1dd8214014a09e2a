/*
 * A bean for a graceful restart request. GracefulRestartManager reads customWaitTime as the upper
 * bound, in seconds, of each wait, so 0 means no wait. It restarts selectAppNames in array order.
 */
package kd.bos.ha.http.service.api.gracefulrestart.vo;

/**
 * 优雅重启请求：动作、自定义等待时间(秒)及需要滚动重启的服务
 */
public class GracefulRestartForm {
  private String action;
  private int customWaitTime;
  private String[] selectAppNames;

  public String getAction() {
    return action;
  }

  public void setAction(String action) {
    this.action = action;
  }

  public int getCustomWaitTime() {
    return customWaitTime;
  }

  public void setCustomWaitTime(int customWaitTime) {
    this.customWaitTime = customWaitTime;
  }

  public String[] getSelectAppNames() {
    return selectAppNames;
  }

  public void setSelectAppNames(String[] selectAppNames) {
    this.selectAppNames = selectAppNames;
  }
}
