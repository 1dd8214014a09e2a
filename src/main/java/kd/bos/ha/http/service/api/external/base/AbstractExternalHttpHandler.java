package kd.bos.ha.http.service.api.external.base;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import kd.bos.eye.api.oplog.OpLogManager;
import kd.bos.eye.api.oplog.OpType;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.util.ExchangeVueUtils;
import kd.bos.util.JSONUtils;

/**
 * Base of the external APIs: the JSON body's top-level fields, the reply and the op log.
 */
public abstract class AbstractExternalHttpHandler extends AbstractHttpHandler {

  private HttpExchange paramExchange;
  private Map<String, Object> paramMap;

  /**
   * The top-level fields of the JSON body, read once; empty without a body.
   */
  @SuppressWarnings("unchecked")
  protected Map<String, Object> getParamMap() throws IOException {
    if (paramMap == null) {
      Map<String, Object> body = ExchangeVueUtils.parseJsonFromPost(paramExchange, Map.class);
      paramMap = body == null ? Collections.emptyMap() : body;
    }
    return paramMap;
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    paramExchange = exchange;
    super.handle(exchange);
  }

  protected void writeJson(ExternalApiResult result, HttpExchange exchange) throws IOException {
    writeJson(JSONUtils.toString(result), exchange);
  }

  protected void opLog(HttpExchange exchange, OpType opType, String module, String content) {
    OpLogManager.getLogger().opLog(exchange, opType, module, content);
  }
}
