package kd.bos.logging;

import org.slf4j.LoggerFactory;

/** Stand-in for the platform's logging: hands on to slf4j. */
public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new Log(LoggerFactory.getLogger(type));
    }
}
