/*
 * Accepts an external POST that starts a rolling restart of selected applications. It rejects the
 * request, in this order, for a non-POST method (405), running outside a container (409), a
 * missing scrollRestartForm parameter (422) and an empty selectAppNames list (400). Each name is
 * then checked against the registered service list. The restart goes ahead if at least one name
 * has a live instance, and names without one are only reported in the success message.
 */
package kd.bos.ha.http.service.api.external;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.eye.api.oplog.OpType;
import kd.bos.ha.http.service.api.external.base.AbstractExternalHttpHandler;
import kd.bos.ha.http.service.api.external.base.ExternalApiResult;
import kd.bos.ha.http.service.api.gracefulrestart.GracefulRestartManager;
import kd.bos.ha.http.service.api.gracefulrestart.vo.GracefulRestartForm;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.ServiceInfoFactory;
import kd.bos.mservice.monitor.ServiceInfo;
import kd.bos.util.EnvUtils;
import kd.bos.util.StringUtils;
import kd.bos.util.resource.Resources;

import org.eclipse.jetty.http.HttpMethod;

public class ScrollRestartHandler extends AbstractExternalHttpHandler {
    private static final Log log = LogFactory.getLog(ScrollRestartHandler.class);

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        if (!HttpMethod.POST.name().equals(exchange.getRequestMethod())) {
            writeJson(ExternalApiResult.error(405, "The current httpMethod is not supported"), exchange);
            return;
        }
        if (!EnvUtils.isRunningInsideContainer()) {
            writeJson(ExternalApiResult.error(409, "The service can only be restarted in a container environment!!"), exchange);
            return;
        }
        if (!super.getParamMap().containsKey("scrollRestartForm")) {
            writeJson(ExternalApiResult.error(422, "The server is unable to process the request due to missing or invalid required parameters"), exchange);
            return;
        }
        ObjectMapper mapper = new ObjectMapper();
        // Jackson maps the parameter value onto the form; a null value yields a null form, which
        // the check below rejects.
        GracefulRestartForm gracefulRestartForm = mapper.convertValue(super.getParamMap().get("scrollRestartForm"), GracefulRestartForm.class);
        String[] appNameArr = null;
        if (gracefulRestartForm != null) {
            appNameArr = gracefulRestartForm.getSelectAppNames();
        }

        if (gracefulRestartForm == null || appNameArr == null || appNameArr.length == 0) {
            writeJson(ExternalApiResult.error(400, "selectAppNames cannot be empty"), exchange);
            return;
        }

        // A single unknown name gets its own message instead of the generic all-offline one.
        if (appNameArr.length == 1 && getAppNameList(appNameArr[0]).isEmpty()) {
            writeJson(ExternalApiResult.error(400, appNameArr[0] + " does not exist or has been offline"), exchange);
            return;
        }
        boolean isSurvival = false;
        StringBuilder notExistBuffer = new StringBuilder();
        // Each unknown name is appended with a trailing comma, e.g. selecting a and b with only a
        // live gives notExistAppName "b," and isSurvival true.
        for (String appName : appNameArr) {
            if (getAppNameList(appName).isEmpty()) {
                notExistBuffer.append(appName).append(",");
            } else {
                isSurvival = true;
            }
        }
        String notExistAppName = notExistBuffer.toString();
        if (!isSurvival) {
            writeJson(ExternalApiResult.error(400, notExistAppName + "All the services not exist or are offline, so there is no need to restart"), exchange);
            return;
        }
        StringBuilder message = new StringBuilder("Request succeeded!");
        // Partial success still returns success, with the missing names added to the message.
        if (StringUtils.isNotEmpty(notExistAppName)) {
            message.append("But ").append(notExistAppName).append(" does not exist or has been offline");
            log.warn("开始滚动重启,但是部分服务{}已不存在或者已经下线",notExistAppName);
        }
        log.info("接收外部接口的滚动重启请求,开始滚动重启,重启的服务包括：" + String.join(",", appNameArr));
        super.opLog(exchange, OpType.EXECUTE,
                Resources.getString("滚动重启接口", "ScrollRestartHandler_0", "bos-ha"),
                Resources.getString(String.format("调用滚动重启接口重启服务,重启的服务包括：%s", String.join(",", appNameArr)), "ScrollRestartHandler_1", "bos-ha"));
        // The whole form is passed on, including names that were found offline.
        GracefulRestartManager.toRestartAllServer(gracefulRestartForm);
        writeJson(ExternalApiResult.success("", message.toString()), exchange);
    }

    /**
     * 根据服务名查询该应用所有实例
     *
     * @param appName 服务名
     */
    private List<ServiceInfo> getAppNameList(String appName) {
        // Matches by exact app name over the full registered list, fetched anew on every call; an
        // empty result means the name has no live instance.
        List<ServiceInfo> serviceInfoList = ServiceInfoFactory.get().getServiceList();
        return serviceInfoList.stream().filter(serviceInfo -> serviceInfo.getAppName().equals(appName)).collect(Collectors.toList());
    }
}
