package kd.bos.util;

import java.lang.management.ManagementFactory;

import javax.management.JMException;
import javax.management.ObjectName;

/** Stand-in for the platform's JMX helper: reads the platform MBean server. */
public class JmxUtils {
    /** The attribute's value, or null when the bean or the attribute is absent. */
    public static Object getAtt(String objectName, String attribute) {
        try {
            return ManagementFactory.getPlatformMBeanServer().getAttribute(new ObjectName(objectName), attribute);
        } catch (JMException e) {
            return null;
        }
    }
}
