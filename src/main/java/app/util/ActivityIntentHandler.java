package app.util;

import android.app.Activity;
import android.content.Intent;

import androidx.core.app.ActivityOptionsCompat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// 处理Intent的钩子
public interface ActivityIntentHandler {

  /**
   * 拦截传入的 Intent
   *
   * @param source An optional source of the incoming Intent, may be {@code null}.
   * @param host A {@link Activity} instance which is the host of the action to start.
   * @param request The original Intent.
   * @param previous The result of previous hooks, if any.
   * @return The resulting value, may be {@code null}.
   */
  @Nullable
  ActivityOptionsCompat interceptIntent(
          @NotNull Activity host, @Nullable String source, @NotNull Intent request, @Nullable ActivityOptionsCompat previous);
}
