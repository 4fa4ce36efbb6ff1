// Replacement for Tencent MMKV (com.tencent.mmkv.MMKV; its Maven package is native only), with the real API names:
// initialize(context) sets the root dir <filesDir>/mmkv; defaultMMKV()'s pairs persist in <root>/mmkv.default
// (a properties file), written on each encode.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class MMKV {
    private static String rootDir;
    private final File file;

    private MMKV(File file) {
        this.file = file;
    }

    public static String initialize(Context context) {
        rootDir = new File(context.getFilesDir(), "mmkv").getPath();
        return rootDir;
    }

    public static MMKV defaultMMKV() {
        if (rootDir == null) throw new IllegalStateException("You should Call MMKV.initialize() first.");
        return new MMKV(new File(rootDir, "mmkv.default"));
    }

    public boolean encode(String key, boolean value) {
        return put(key, String.valueOf(value));
    }

    public boolean encode(String key, long value) {
        return put(key, String.valueOf(value));
    }

    public boolean encode(String key, String value) {
        return put(key, value);
    }

    private boolean put(String key, String value) {
        synchronized (MMKV.class) {
            Properties values = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException ignored) {
                // none kept yet
            }
            values.setProperty(key, value);
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                values.store(out, null);
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }
}
