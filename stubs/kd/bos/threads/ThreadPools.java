package kd.bos.threads;

/** Stand-in for the platform's thread pools: runs a task once on a thread of its own. */
public class ThreadPools {
    public static void executeOnce(String name, Runnable task) {
        new Thread(task, name).start();
    }
}
