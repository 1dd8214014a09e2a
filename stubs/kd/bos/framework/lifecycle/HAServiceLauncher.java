package kd.bos.framework.lifecycle;

import kd.bos.ha.HAService;

/** Stand-in for the platform's lifecycle: starts HAService, stays up and stops it on shutdown. */
public class HAServiceLauncher {
    public static void main(String[] args) throws InterruptedException {
        HAService service = new HAService();
        Runtime.getRuntime().addShutdownHook(new Thread(service::stop));
        service.start();
        Thread.currentThread().join();
    }
}
