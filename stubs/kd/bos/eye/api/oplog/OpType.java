package kd.bos.eye.api.oplog;

/** Stand-in for the platform's operation types. */
public enum OpType {
    EXECUTE
}
