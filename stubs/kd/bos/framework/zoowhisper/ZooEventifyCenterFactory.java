package kd.bos.framework.zoowhisper;

/** Stand-in for the platform's ZooKeeper access: one in-memory node tree. */
public class ZooEventifyCenterFactory {
    private static final ZooEventifyCenter CENTER = new ZooEventifyCenter();

    public static ZooEventifyCenter getMessageCenter() {
        return CENTER;
    }
}
