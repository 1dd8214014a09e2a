package kd.bos.framework.lifecycle;

import kd.bos.ha.HAService;

/** Stand-in for the platform's lifecycle: starts HAService and stays up. */
public class HAServiceLauncher {
    public static void main(String[] args) throws InterruptedException {
        new HAService().start();
        Thread.currentThread().join();
    }
}
