// Replacement for the core of an obfuscated crash/ANR SDK (f.e0.a.*, not identifiable, not served), under the names
// the callers use: b_3 builds it with the app, its plug-ins and a plug-in listener; c(...) sets the one instance,
// e() returns it, b(type) finds a plug-in; d(...) sets where the SDK logs.
package f.e0.a;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    private static b_2 instance;
    private final List<f.e0.a.e.b_2> plugins;

    private b_2(Application application, List<f.e0.a.e.b_2> plugins, f.e0.a.e.c_2 listener) {
        this.plugins = plugins;
        for (f.e0.a.e.b_2 plugin : plugins) plugin.init(application, listener);
    }

    public static void c(b_2 sdk) {
        instance = sdk;
    }

    public static b_2 e() {
        return instance;
    }

    public static void d(f.e0.a.h.c_2.b_2 logger) {
        f.e0.a.h.c_2.impl = logger;
    }

    public <T extends f.e0.a.e.b_2> T b(Class<T> type) {
        for (f.e0.a.e.b_2 plugin : plugins) if (type.isInstance(plugin)) return type.cast(plugin);
        return null;
    }

    public static class b_3 {
        private final Application application;
        private final List<f.e0.a.e.b_2> plugins = new ArrayList<>();
        private f.e0.a.e.c_2 listener;

        public b_3(Application application) {
            this.application = application;
        }

        public b_3 b(f.e0.a.e.b_2 plugin) {
            plugins.add(plugin);
            return this;
        }

        public b_3 c(f.e0.a.e.c_2 listener) {
            this.listener = listener;
            return this;
        }

        public b_2 a() {
            return new b_2(application, plugins, listener);
        }
    }
}
