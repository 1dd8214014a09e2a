package kd.bos.ha.http.service;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import kd.bos.ha.http.service.api.StopServiceApiHandler;
import kd.bos.monitor.httpserver.AbstractHttpHandler;

/**
 * Stops this node as the goldeye serviceStop API does, with the same "timeout" parameter.
 */
public class StopServiceHandler extends AbstractHttpHandler {

  @Override
  protected void handle0(HttpExchange exchange) throws IOException {
    new StopServiceApiHandler().handle(exchange);
  }
}
