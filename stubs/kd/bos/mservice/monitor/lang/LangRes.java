package kd.bos.mservice.monitor.lang;

import kd.bos.util.resource.Resources;

/** Stand-in for the platform's text groups: gives the default text with its placeholders filled. */
public enum LangRes {
    ha;

    public String getString(String key, String def, Object... args) {
        return Resources.getString(def, key, name(), args);
    }
}
