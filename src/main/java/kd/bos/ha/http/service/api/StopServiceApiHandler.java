/*
 * Handles a forced stop of the local server. It records the request in the operation log, reads an
 * optional timeout in milliseconds and asks ServerManager to stop within it. It always answers
 * with a JSON ApiResponse: code 0 on success and -1 on any exception.
 */
package kd.bos.ha.http.service.api;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

import kd.bos.eye.api.oplog.OpLogManager;
import kd.bos.eye.api.oplog.OpLogger;
import kd.bos.eye.api.oplog.OpType;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.util.ApiResponse;
import kd.bos.eye.util.ExchangeVueUtils;
import kd.bos.ha.enterprise.LangRes;
import kd.bos.ha.manager.ServerManager;
import kd.bos.util.JSONUtils;
import kd.bos.util.NetAddressUtils;
import kd.bos.util.StringUtils;

@SuppressWarnings("restriction")
public class StopServiceApiHandler extends AbstractHttpHandler {

	private static final OpLogger OPLOGGER = OpLogManager.getLogger();

    @Override
	protected void handle0(HttpExchange exchange) throws IOException {
		ApiResponse<String> response = new ApiResponse<>();

		// The local IP is used only to fill the operation log messages.
		String ip = NetAddressUtils.getLocalIpAddress();

		try {
			OPLOGGER.opLog(exchange, OpType.EXECUTE, LangRes.get("ServiceHandler_1", "Service Management"),
					LangRes.get("ServiceHandler_7", "Forcibly Restarted Service on Node [{0}]", ip));

			Map<String, String> params = ExchangeVueUtils.parseParameters(exchange);
			String timeoutStr = params.get("timeout");
			// A missing or non-numeric timeout falls back to 30000 ms, e.g. timeout=abc gives
			// 30000; a parsed value is passed on with no range check.
			int timeout = 30000;
			try {
				if (StringUtils.isNotEmpty(timeoutStr)) {
					timeout = Integer.parseInt(timeoutStr);
				}
			} catch (NumberFormatException ex) {
				timeout = 30000;
			}
			ServerManager.getManager().stopServer(timeout);
			response.setData("Server will shutdown in " + timeout + " millSeconds. ");
			response.setCode(0);
		} catch (Exception e) {
			// A failure is recorded as a second operation log entry with the exception message,
			// and the data field stays unset.
			response.setCode(-1);
			OPLOGGER.opLog(exchange, OpType.EXECUTE, LangRes.get("ServiceHandler_1", "Service Management"),
					LangRes.get("ServiceHandler_8", "Exception While Forcibly Restarting Service on Node [{0}]:", ip)
							+ e.getMessage());
		}

		String data = JSONUtils.toString(response);
		writeJson(data, exchange);
	}
}
