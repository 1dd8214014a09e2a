package kd.bos.eye.api.oplog;

import com.sun.net.httpserver.HttpExchange;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/** Stand-in for the platform's operation log: writes each entry to the log. */
public class OpLogger {
    private static final Log log = LogFactory.getLog(OpLogger.class);

    public void opLog(HttpExchange exchange, OpType type, String module, String content) {
        log.info("oplog " + type + " from " + exchange.getRemoteAddress() + " [" + module + "] " + content);
    }
}
