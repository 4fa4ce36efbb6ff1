/*
 * Answers permission questions by combining an injectable global hook with Android's runtime
 * permission state. Each check returns true only when permissionHook is set and returns true, and
 * when the platform reports the listed permissions as granted. While no hook is installed, every
 * check returns false.
 */
package app.permission.check;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import kotlin.jvm.functions.Function0;

public class PermissionCheck {
    /**
     * Global switch; null means no permission check succeeds.
     */
    public static Function0<Boolean> permissionHook = null;

    public static boolean isAllowed() {
        return PermissionCheck.isHookGranted();
    }

    public static boolean isHookGranted() {
        // Reading the field once keeps it from changing to null between the test and the invoke.
        final Function0<Boolean> hook = permissionHook;
        return hook != null && hook.invoke();
    }

    public static class StoragePermission {
        public static boolean isStorageGranted(Context context) {
            // Storage counts as granted only if both write and read external storage are granted.
            boolean result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            // Platform permission alone is not enough; the hook must also allow it.
            return PermissionCheck.isAllowed() && result;
        }
    }

    public static boolean hasStoragePermission(Context context) {
        return PermissionCheck.StoragePermission.isStorageGranted(context);
    }

    public static class PhoneStatePermission {
        public static boolean isPhoneStateGranted(Context context) {
            boolean result = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            return PermissionCheck.isAllowed() && result;
        }
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return PermissionCheck.PhoneStatePermission.isPhoneStateGranted(context);
    }
}
