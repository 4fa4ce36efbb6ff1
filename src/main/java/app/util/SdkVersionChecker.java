/*
 * Wraps Android API-level checks against the SDK_INT of the running device.
 */
package app.util;

import android.os.Build;

//可以统一提供判断安卓版本的方法
public final class SdkVersionChecker {
  public static final SdkVersionChecker INSTANCE = new SdkVersionChecker();

  /**
   * True on API 28 and later.
   */
  public final boolean isAndroidPOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
  }

  /**
   * True on API 24 and later.
   */
  public final boolean isAndroidNOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
  }
}
