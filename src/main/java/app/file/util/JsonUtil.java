package app.file.util;

public class JsonUtil {
    public static f.o.e.f_2  GSON = new f.o.e.f_2();

    public static String toJson(Object o) {
        return GSON.r(o);
    }
}
