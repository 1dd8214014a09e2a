package kd.bos.dataentity.resource;

import kd.bos.util.resource.Resources;

/** Stand-in for the platform's texts: gives the text it is handed. */
public class ResManager {
    public static String loadKDString(String text, String key, String group) {
        return Resources.getString(text, key, group);
    }
}
