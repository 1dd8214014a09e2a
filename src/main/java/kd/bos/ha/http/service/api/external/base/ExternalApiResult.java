package kd.bos.ha.http.service.api.external.base;

/**
 * Reply of the external APIs: code 200 on success, else the error's code, with a message.
 */
public class ExternalApiResult {
  private final int code;
  private final String message;
  private final Object data;

  private ExternalApiResult(int code, String message, Object data) {
    this.code = code;
    this.message = message;
    this.data = data;
  }

  public static ExternalApiResult success(Object data, String message) {
    return new ExternalApiResult(200, message, data);
  }

  public static ExternalApiResult error(int code, String message) {
    return new ExternalApiResult(code, message, null);
  }

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  public Object getData() {
    return data;
  }
}
