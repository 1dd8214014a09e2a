package kd.bos.eye.api.oplog;

/** Stand-in for the platform's operation log. */
public class OpLogManager {
    private static final OpLogger LOGGER = new OpLogger();

    public static OpLogger getLogger() {
        return LOGGER;
    }
}
