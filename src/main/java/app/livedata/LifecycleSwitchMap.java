/*
 * Lookup table that gives each Lifecycle.Event ordinal a branch number: ON_DESTROY 1, ON_START 2,
 * ON_STOP 3, and every other event 0.
 */
package app.livedata;

import androidx.lifecycle.Lifecycle;

/*
 * 生命周期事件到 switch 分支序号的映射表
 * */
public final class LifecycleSwitchMap {
  public static final int[] EVENT_SWITCH_MAP = new int[Lifecycle.Event.values().length];

  static {
    EVENT_SWITCH_MAP[Lifecycle.Event.ON_DESTROY.ordinal()] = 1;
    EVENT_SWITCH_MAP[Lifecycle.Event.ON_START.ordinal()] = 2;
    EVENT_SWITCH_MAP[Lifecycle.Event.ON_STOP.ordinal()] = 3;
  }
}
