package kd.bos.exception;

/** Stand-in for the platform's business exception. */
public class KDException extends RuntimeException {
    public KDException(String message) {
        super(message);
    }

    public KDException(BosErrorCode code, String message) {
        super(message);
    }
}
