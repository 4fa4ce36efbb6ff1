/*
 * Shares one IntentHandler through a static field that callers set directly.
 */
package app.callback.holder;

import activity.callback.IntentHandler;

import org.jetbrains.annotations.Nullable;

//用于存储IntentHandler 接口的实例
public final class ResultHandlerHolder {
    public static final ResultHandlerHolder INSTANCE = new ResultHandlerHolder();

    public static IntentHandler resultHandler;

    /**
     * Returns null until resultHandler is assigned.
     */
    @Nullable
    public IntentHandler getResultHandler() {
        return resultHandler;
    }
}
