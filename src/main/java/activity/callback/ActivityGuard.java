package activity.callback;

import android.app.Activity;

import org.jetbrains.annotations.NotNull;

/*
* Activity防护接口
* 用于在特定条件下拦截Activity
* */
public interface ActivityGuard {
  /**
   * 是否拦截 Activity
   *
   * @return true 则拦截，false 则允许
   */
  boolean shouldIntercept();

  /**
   * Activity 被拦截时回调，用于处理拦截后的逻辑
   *
   * @param activity 被拦截的Activity 实例
   */
  void onActivityBlocked(@NotNull Activity activity);
}
