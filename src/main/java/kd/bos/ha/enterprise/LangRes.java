/*
 * Delegates HA text lookup by key, default and arguments to the monitor module's ha language
 * resource.
 */
package kd.bos.ha.enterprise;

public final class LangRes {

  private LangRes() {

  }

  public static String get(String key, String def, Object... args) {
    return kd.bos.mservice.monitor.lang.LangRes.ha.getString(key, def, args);
  }

}
