package kd.bos.ha.http.service;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import kd.bos.ha.http.service.api.ReuseServiceApiHandler;
import kd.bos.monitor.httpserver.AbstractHttpHandler;

/**
 * Pauses (true) or resumes (false) this node as the goldeye pauseService and serviceReuse APIs do.
 */
public class PauseServiceHandler extends AbstractHttpHandler {

  private final boolean pause;

  public PauseServiceHandler(boolean pause) {
    this.pause = pause;
  }

  @Override
  protected void handle0(HttpExchange exchange) throws IOException {
    if (pause) {
      new kd.bos.ha.http.service.api.PauseServiceHandler().handle(exchange);
    } else {
      new ReuseServiceApiHandler().handle(exchange);
    }
  }
}
