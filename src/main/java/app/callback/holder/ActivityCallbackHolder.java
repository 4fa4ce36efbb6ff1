/*
 * Shares one ActivityGuard through a static field that callers set directly and read through
 * INSTANCE.
 */
package app.callback.holder;

import activity.callback.ActivityGuard;

import org.jetbrains.annotations.Nullable;

/*
* ActivityGuard 实例的存储器
* */
public final class ActivityCallbackHolder {

    public static final ActivityCallbackHolder INSTANCE = new ActivityCallbackHolder();
    /**
     * Null until some code assigns it.
     */
    public static ActivityGuard activityCallback;

    @Nullable
    public ActivityGuard getActivityCallback() {
        return activityCallback;
    }
}
