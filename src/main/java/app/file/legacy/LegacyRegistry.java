/*
 * Keeps static maps of listeners keyed by listener class and by hash code; unregistering removes a
 * listener from every class list.
 */
package app.file.legacy;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public class LegacyRegistry {
    public static Map<Class<? extends LegacyListener>, java.util.List<LegacyListener>> listenersByType;

    public static Map<Class<? extends LegacyListener>, Map<String, Method>> methodsByType;
    public static Map<Integer, java.util.List<LegacyListener>> listenersByHash;

    public static void unregister(LegacyListener listener) {
        if (listener == null)
            return;

        for (java.util.List<LegacyListener> receivers : listenersByType.values())
            receivers.remove(listener);
    }

    /**
     * Looks up the group filed under the argument's hashCode, drops that entry, then removes each
     * member from every per-class list.
     */
    public static void unregisterByHash(Object listener) {
        int hash = listener.hashCode();
        java.util.List<LegacyListener> listeners = listenersByHash.get(hash);

        listenersByHash.remove(hash);

        if (listeners != null)
            for (LegacyListener l: listeners)
                unregister(l);
    }

    static {
        // The maps are built once at class load, so the static methods can use them without null
        // checks.
        listenersByType = new HashMap();
        listenersByHash = new HashMap();
        methodsByType = new HashMap();
    }
}
