/*
 * Shares one ViewActionCallback through a static field that callers set directly and read through
 * INSTANCE.
 */
package app.callback.holder;

import activity.callback.ViewActionCallback;

import org.jetbrains.annotations.Nullable;

//用于存储ViewActionCallback 接口的实例
public final class ViewCallbackHolder {
    public static final ViewCallbackHolder INSTANCE = new ViewCallbackHolder();
    public static ViewActionCallback viewCallback; // 将Callback接口类型作为字段存储

    /**
     * Returns null until viewCallback is assigned.
     */
    @Nullable
    public ViewActionCallback getViewCallback() {
        return viewCallback;
    }
}
