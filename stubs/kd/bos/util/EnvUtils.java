package kd.bos.util;

import java.io.File;

/** Stand-in for the platform's environment helper. */
public class EnvUtils {
    public static boolean isRunningInsideContainer() {
        return new File("/.dockerenv").exists() || System.getenv("KUBERNETES_SERVICE_HOST") != null;
    }
}
