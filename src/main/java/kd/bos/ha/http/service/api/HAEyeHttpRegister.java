/*
 * Registers the HA service management and external rolling restart endpoints on the eye HTTP
 * server. Each path is registered twice, with and without a trailing slash, so both forms reach
 * the same handler class, built through a constructor reference.
 */
package kd.bos.ha.http.service.api;

import kd.bos.eye.httpserver.EyeInstaller;
import kd.bos.ha.http.service.api.external.GetServiceListHandler;
import kd.bos.ha.http.service.api.external.ScrollRestartHandler;

public class HAEyeHttpRegister {

	public static void register () {
		EyeInstaller.registyHandler("/goldeye/serviceStatus/", ServiceStatusApiHandler::new);
		EyeInstaller.registyHandler("/goldeye/serviceStatus", ServiceStatusApiHandler::new);
		EyeInstaller.registyHandler("/goldeye/pauseService/", PauseServiceHandler::new);
		EyeInstaller.registyHandler("/goldeye/pauseService", PauseServiceHandler::new);
		EyeInstaller.registyHandler("/goldeye/serviceReuse/", ReuseServiceApiHandler::new);
		EyeInstaller.registyHandler("/goldeye/serviceReuse", ReuseServiceApiHandler::new);
		EyeInstaller.registyHandler("/goldeye/gracefulRestart/", GracefulRestartHandler::new);
		EyeInstaller.registyHandler("/goldeye/gracefulRestart", GracefulRestartHandler::new);
		EyeInstaller.registyHandler("/goldeye/serviceStop/", StopServiceApiHandler::new);
		EyeInstaller.registyHandler("/goldeye/serviceStop", StopServiceApiHandler::new);

		// 开放外部滚动重启API
		EyeInstaller.registyHandler("/external/getServiceList/", GetServiceListHandler::new);
		EyeInstaller.registyHandler("/external/getServiceList", GetServiceListHandler::new);
		EyeInstaller.registyHandler("/external/scrollRestart/", ScrollRestartHandler::new);
		EyeInstaller.registyHandler("/external/scrollRestart", ScrollRestartHandler::new);
	}

}
