// Stands for Cocos2d-x's org.cocos2dx.lib.Cocos2dxEditBox: holds the input delegate and passes keyboard events to the engine.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxEditBox {
    private static InputDelegate sDelegate;

    public Cocos2dxEditBox(Activity activity, InputDelegate delegate) {
        sDelegate = delegate;
        delegate.init();
    }

    public static void onKeyboardInput(String text) {
        ShadowCocosGameEngine.record("onKeyboardInput", text);
    }

    public static void onKeyboardConfirm(String text) {
        ShadowCocosGameEngine.record("onKeyboardConfirm", text);
    }

    public static void onKeyboardComplete(String text) {
        ShadowCocosGameEngine.record("onKeyboardComplete", text);
    }
}
