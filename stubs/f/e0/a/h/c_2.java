// Replacement for the obfuscated crash/ANR SDK's log (f.e0.a.h.c, see f.e0.a.b_2): the SDK logs through the
// implementation b_2 that the app sets.
package f.e0.a.h;

public class c_2 {
    public static b_2 impl;

    public static void i(String tag, String message, Object... args) {
        if (impl != null) impl.c(tag, message, args);
    }

    public interface b_2 {
        void a(String tag, String message, Object... args);

        void b(String tag, Throwable throwable, String message, Object... args);

        void c(String tag, String message, Object... args);

        void d(String tag, String message, Object... args);

        void e(String tag, String message, Object... args);

        void f(String tag, String message, Object... args);
    }
}
