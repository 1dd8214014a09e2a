package kd.bos.government.metadata.db;

/** Stand-in for the platform's DB helper: system property db.configured. */
public class DBHelper {
    public static boolean dbIsConfigured() {
        return Boolean.getBoolean("db.configured");
    }
}
