package kd.bos.mservice.config;

/** Stand-in for the platform's service config: the RPC type is system property mservice.rpcType. */
public class MserviceAssemblyConfig {
    public static String getMserviceRpcType() {
        return System.getProperty("mservice.rpcType");
    }
}
