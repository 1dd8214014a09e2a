package kd.bos.eye.util;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;

/** Stand-in for the platform's request helpers. */
public class ExchangeVueUtils {

    /** The JSON body as the given type, or null when the request has none. */
    public static <T> T parseJsonFromPost(HttpExchange exchange, Class<T> type) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return body.isBlank() ? null : JSONUtils.fromString(body, type);
    }

    /** The query string's parameters. */
    public static Map<String, String> parseParameters(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (StringUtils.isNotEmpty(query)) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }
}
