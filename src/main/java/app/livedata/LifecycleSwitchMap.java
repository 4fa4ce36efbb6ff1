package app.livedata;

import d.q.h_2;

/*
 * 生命周期事件到 switch 分支序号的映射表
 * */
public final class LifecycleSwitchMap {
  public static final int[] EVENT_SWITCH_MAP = new int[h_2.a.values().length];

  static {
    EVENT_SWITCH_MAP[h_2.a.ON_DESTROY.ordinal()] = 1;
    EVENT_SWITCH_MAP[h_2.a.ON_START.ordinal()] = 2;
    EVENT_SWITCH_MAP[h_2.a.ON_STOP.ordinal()] = 3;
  }
}
