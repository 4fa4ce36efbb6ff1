// Stands for Cocos2d-x's org.cocos2dx.lib.Cocos2dxHandler: shows the engine's dialogs on the main thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Holds its activity strongly, where the engine's Cocos2dxHandler keeps it through a weak
 * reference; only what 1 shows a dialog here.
 */
public class Cocos2dxHandler extends Handler {
    private final Activity activity;

    public Cocos2dxHandler(Activity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    public static class DialogMessage {
        public final String title;
        public final String message;

        public DialogMessage(String title, String message) {
            this.title = title;
            this.message = message;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            DialogMessage m = (DialogMessage) msg.obj;
            new AlertDialog.Builder(activity).setTitle(m.title).setMessage(m.message).setPositiveButton("Ok", null).show();
        }
    }
}
