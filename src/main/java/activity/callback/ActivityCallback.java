package activity.callback;

import android.content.Intent;
import android.os.Bundle;

import com.dorratro.base.app.base.BaseActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// 定义 Activity 状态变更的回调接口
public interface ActivityCallback {
  // Activity创建时回调
  void onActivityCreated(@NotNull BaseActivity activity);

  /**
   * 意图处理
   * @param activity 当前BaseActivity 实例
   * @param intent 目标的意图Intent，可为null
   * @param action 意图处理动作的类型
   * @param param       扩展参数（可选）
   */
  void onActivityResult(@NotNull BaseActivity activity, @Nullable Intent intent, int action, @Nullable Bundle param);

  // Activity销毁时回调
  void onActivityDestroyed(@NotNull BaseActivity activity);
}
