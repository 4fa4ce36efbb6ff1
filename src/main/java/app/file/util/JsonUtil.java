/*
 * Serializes any object to JSON through one shared Gson instance.
 */
package app.file.util;

public class JsonUtil {
    public static com.google.gson.Gson  GSON = new com.google.gson.Gson();

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }
}
