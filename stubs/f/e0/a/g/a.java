// Replacement for the obfuscated crash/ANR SDK's ANR plug-in (f.e0.a.g.a, see f.e0.a.b_2): started, it reports each
// ANR that Android recorded for the app (ActivityManager's process exit reasons, Android 11 on) since the last one
// it reported, with the ANR's thread traces when its settings ask for them.
package f.e0.a.g;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class a extends f.e0.a.e.b_2 {
    private final f.e0.a.g.b.b_2 settings;

    public a(f.e0.a.g.b.b_2 settings) {
        this.settings = settings;
    }

    @Override
    protected void start() {
        if (!settings.anr || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return;
        SharedPreferences prefs = application.getSharedPreferences("anr_plugin", 0);
        long last = prefs.getLong("last", 0);
        long newest = last;
        ActivityManager am = application.getSystemService(ActivityManager.class);
        for (ApplicationExitInfo info : am.getHistoricalProcessExitReasons(null, 0, 0)) {
            if (info.getReason() != ApplicationExitInfo.REASON_ANR || info.getTimestamp() <= last) continue;
            newest = Math.max(newest, info.getTimestamp());
            f.e0.a.h.c_2.i("AnrPlugin", "ANR at %d: %s", info.getTimestamp(), info.getDescription());
            listener.c(new f.e0.a.f.a(info.getDescription() + (settings.traces ? "\n" + traces(info) : "")));
        }
        prefs.edit().putLong("last", newest).apply();
    }

    private static String traces(ApplicationExitInfo info) {
        try (InputStream in = info.getTraceInputStream()) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
