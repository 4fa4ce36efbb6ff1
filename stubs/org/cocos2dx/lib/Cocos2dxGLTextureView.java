// Stands for Cocos2d-x's org.cocos2dx.lib.Cocos2dxGLTextureView: the engine's view on the shared GL thread. There is no
// display compositor here, so it hands itself a SurfaceTexture when it is attached to a window.
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.dorratro.tt.cocoslib.support.anim.gl.texture.ShareGLThreadTextureView;

public class Cocos2dxGLTextureView extends ShareGLThreadTextureView {
    private boolean stopHandleTouchAndKeyEvents;

    public Cocos2dxGLTextureView(Context context) {
        super(context);
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        setRenderer(renderer);
    }

    public void setStopHandleTouchAndKeyEvents(boolean stop) {
        stopHandleTouchAndKeyEvents = stop;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onSurfaceTextureAvailable(new SurfaceTexture(0), getWidth(), getHeight());
    }
}
