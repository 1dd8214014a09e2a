package kd.bos.mservice.monitor;

/** Stand-in for the platform's instance record: its app name and its eye server's host:port. */
public class ServiceInfo {
    private final String appName;
    private final String address;

    public ServiceInfo(String appName, String address) {
        this.appName = appName;
        this.address = address;
    }

    public String getAppName() {
        return appName;
    }

    public String getAddress() {
        return address;
    }
}
