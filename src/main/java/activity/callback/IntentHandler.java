package activity.callback;

import android.app.Activity;
import android.content.Intent;

import org.jetbrains.annotations.NotNull;

// 定义了动作处理以及从Intent获取请求码的回调
public interface IntentHandler {
  /**
   * Handles the given action.
   *
   * @param activity   A {@link Activity} instance.
   * @param action     callback ID to identify which action should be handled.
   * @param paramsList any params to be handled.
   */
  boolean handleAction(@NotNull Activity activity, int action, @NotNull Object... paramsList);

  /**
   * Returns the request code carried by the given Intent; how it is extracted depends on the
   * implementation.
   */
  int getRequestCode(@NotNull Intent intent);
}
