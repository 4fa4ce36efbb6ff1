// Replacement for the obfuscated crash/ANR SDK's plug-in base (f.e0.a.e.b, see f.e0.a.b_2): set up by the SDK with
// the app and the plug-in listener; i() starts it, telling the listener first.
package f.e0.a.e;

import android.app.Application;

public abstract class b_2 {
    protected Application application;
    protected c_2 listener;

    public void init(Application application, c_2 listener) {
        this.application = application;
        this.listener = listener;
    }

    public void i() {
        listener.a(this);
        start();
    }

    protected abstract void start();
}
