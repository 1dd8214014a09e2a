package kd.bos.mservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.mservice.monitor.ServiceInfo;

/**
 * Stand-in for the platform's service registry: the cluster's instances come from system property
 * mservice.instances, as appName@host:eyePort entries split by commas.
 */
public class ServiceInfoFactory {
    private static final ServiceInfoFactory INSTANCE = new ServiceInfoFactory();

    public static ServiceInfoFactory get() {
        return INSTANCE;
    }

    public List<ServiceInfo> getServiceList() {
        List<ServiceInfo> list = new ArrayList<>();
        for (String entry : System.getProperty("mservice.instances", "").split(",")) {
            String[] parts = entry.trim().split("@", 2);
            if (parts.length == 2) {
                list.add(new ServiceInfo(parts[0], parts[1]));
            }
        }
        return list;
    }
}
