package activity.callback;

import android.app.Activity;
import android.view.View;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
* 定义Activity 中 View操作的回调，用于在Activity中处理View操作事件
*/
public interface ViewActionCallback {
  /*
  * Activity中View事件回调，用于处理View事件
  *
  * @param activity View所在的Activity实例
  *
  * @param callbackId 唯一标识当前回调的ID
  *
  * @param v 相关的View，可为null
  *
  * @param value 传递的布尔参数
  * */
  void onViewAction(@NotNull Activity activity, int callbackId, @Nullable View v, boolean value);

}
