package activity.callback;

import android.view.KeyEvent;

import org.jetbrains.annotations.NotNull;

// 定义按键事件的回调接口
public interface KeyDownListener {
  /**
   * 按键按下时回调
   *
   * @param keyCode 按键的Android 键码
   * @param event 按键事件对象
   */
  void onKeyDown(int keyCode, @NotNull KeyEvent event);
}
