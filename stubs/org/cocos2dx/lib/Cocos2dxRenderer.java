// Stands for Cocos2d-x's org.cocos2dx.lib.Cocos2dxRenderer: on the GL thread, starts the engine on the game's root path
// when the surface is created and then tells its listener; frames render nothing (no JS runtime here).
package org.cocos2dx.lib;

import app.render.gl.Renderer;

public class Cocos2dxRenderer implements Renderer {
    private OnGameEngineInitializedListener listener;

    public interface OnGameEngineInitializedListener {
        void onGameEngineInitialized();
    }

    public void setOnGameEngineInitializedListener(OnGameEngineInitializedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSurfaceCreated() {
        Cocos2dxHelper.log("engine start on " + Cocos2dxHelper.sGameRootPath);
        if (listener != null) listener.onGameEngineInitialized();
        ShadowCocosGameEngine.record("start", Cocos2dxHelper.sGameRootPath);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
    }

    @Override
    public void onDrawFrame() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }
}
