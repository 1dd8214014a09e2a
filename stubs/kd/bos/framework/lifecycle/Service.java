package kd.bos.framework.lifecycle;

/** Stand-in for the platform: a service that the lifecycle starts and stops. */
public interface Service {
    String getName();

    boolean isStarted();

    void start();

    void stop();
}
