package activity.callback;

import android.app.Activity;

import org.jetbrains.annotations.NotNull;

/*
 * 定义 Activity 事件的回调接口
 */
public interface ActivityEventCallback {
  /**
   * 处理Activity事件
   *
   * @param actionType 指定当前事件的类型
   * @param activity   代表事件所对应的{@link android.app.Activity}实例
   * @param save       附带的布尔标记
   */
  void onActivityEvent(int actionType, @NotNull Activity activity, boolean save);
}
