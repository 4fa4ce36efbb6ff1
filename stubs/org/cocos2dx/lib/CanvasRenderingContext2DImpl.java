// Stands for Cocos2d-x's org.cocos2dx.lib.CanvasRenderingContext2DImpl: keeps the context the engine's 2D canvas uses.
package org.cocos2dx.lib;

import android.content.Context;

public class CanvasRenderingContext2DImpl {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    public static void destroy() {
        sContext = null;
    }
}
