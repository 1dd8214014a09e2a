package kd.bos.util.resource;

/** Stand-in for the platform's texts: gives the text it is handed, with {0}-style placeholders filled. */
public class Resources {
    public static String getString(String text, String key, String group, Object... args) {
        for (int i = 0; i < args.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }
}
