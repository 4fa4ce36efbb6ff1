/*
 * Holds the process-wide Application, stored once by init, and offers helpers that need it:
 * content resolver, system properties and named SharedPreferences wrappers. SpPreferences either
 * commits each write at once or, with autoCommit off, gathers writes on one shared editor.
 */
package app.file.util;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;

import app.util.SystemPropertyReader;

import java.lang.ref.WeakReference;

public class AppContext {

    public static Application application;

    public static Application getApplication() {
        return application;
    }

    public static ContentResolver getContentResolver() {
        // Returns null until init has stored an application.
        if (application != null) {
            return application.getContentResolver();
        }
        return null;
    }

    public static WeakReference<Context> getApplicationRef() {
        return new WeakReference<Context>(application);
    }

    public static SpPreferences getPreferences(String name) {
        return new SpPreferences(application, name);
    }

    public static String getSystemProperty(String key) {
        if (application != null) {
            return SystemPropertyReader.INSTANCE.readSystemProperty(application, key);
        }
        // Before init there is no context to read from, so an empty string comes back.
        return "";
    }

    /**
     * Synchronized, and only the first non-null application is kept; later calls change nothing.
     */
    public static synchronized void init(Application app) {
        if (application == null && app != null) {
            application = app;
        }
    }


    public static class SpPreferences {
        public SharedPreferences preferences;
        /** Gathers putString and remove while autoCommit is off, until it is committed. */
        public SharedPreferences.Editor editor;

        /**
         * When true, putString and remove each open a fresh editor and commit synchronously,
         * returning whether the commit succeeded.
         */
        public boolean autoCommit = true;

        public SpPreferences(Context context, String name) {
            preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            editor = preferences.edit();
        }

        public void clear() {
            // Uses a fresh editor with apply, so the clear is written in the background and does
            // not include edits pending on the field editor.
            preferences.edit().clear().apply();
        }

        public String getString(String key) {
            return getStringWithDefault(key, null);
        }

        public String getStringWithDefault(String key, String defaultValue) {
            return preferences.getString(key, defaultValue);
        }

        public boolean putString(String key, String value) {
            if (autoCommit) {
                return preferences.edit().putString(key, value).commit();
            }

            // With autoCommit off the change only sits on the shared editor, and true is returned
            // without writing anything.
            editor = editor.putString(key, value);
            return true;
        }

        public boolean remove(String key) {
            if (autoCommit) {
                return preferences.edit().remove(key).commit();
            }

            editor = editor.remove(key);
            return true;
        }

    }
}
