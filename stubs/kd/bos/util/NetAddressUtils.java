package kd.bos.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** Stand-in for the platform's address helper: this host's address. */
public class NetAddressUtils {
    public static String getLocalIpAddress() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
    }
}
