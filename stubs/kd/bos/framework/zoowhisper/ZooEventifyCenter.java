package kd.bos.framework.zoowhisper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/** Stand-in for the platform's ZooKeeper nodes: an in-memory tree of path, name and value. */
public class ZooEventifyCenter {
    private final Map<String, Map<String, String>> children = new ConcurrentHashMap<>();

    private Map<String, String> nodes(String url, String path) {
        return children.computeIfAbsent(url + path, k -> new ConcurrentHashMap<>());
    }

    public boolean existsNode(String url, String path, String name) {
        return nodes(url, path).containsKey(name);
    }

    /**
     * Ephemeral is ignored: nodes stay until deleted; an ephemeral ZooKeeper node also ends with
     * its session.
     */
    public void setNode(String url, String path, String name, String value, boolean ephemeral) {
        nodes(url, path).put(name, value);
    }

    public List<String> getChildrenNames(String url, String path) {
        return nodes(url, path).keySet().stream().sorted().collect(Collectors.toList());
    }

    public void deleteNode(String url, String path, String name) {
        nodes(url, path).remove(name);
    }
}
