/*
 * Answers only GET; any other method gets an ExternalApiResult with code 405 and no data. For GET
 * it takes every instance from ServiceInfoFactory and keeps each app name once, in the order first
 * seen. It replies with code 200 and that list, which is empty when there are no instances.
 */
package kd.bos.ha.http.service.api.external;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.ha.http.service.api.external.base.AbstractExternalHttpHandler;
import kd.bos.ha.http.service.api.external.base.ExternalApiResult;
import kd.bos.mservice.ServiceInfoFactory;
import kd.bos.mservice.monitor.ServiceInfo;

import org.eclipse.jetty.http.HttpMethod;

/**
 * External endpoint that lists the distinct app names of the cluster's instances.
 */
public class GetServiceListHandler extends AbstractExternalHttpHandler {

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        if (!HttpMethod.GET.name().equals(exchange.getRequestMethod())) {
            writeJson(ExternalApiResult.error(405, "The current httpMethod is not supported"), exchange);
            return;
        }
        // distinct keeps the first occurrence, so three instances of one app produce a single
        // entry.
        List<String> appNames = ServiceInfoFactory.get().getServiceList().stream()
                .map(ServiceInfo::getAppName).distinct().collect(Collectors.toList());
        writeJson(ExternalApiResult.success(appNames, "Request succeeded!"), exchange);
    }
}
