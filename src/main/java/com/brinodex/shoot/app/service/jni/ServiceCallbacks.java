package com.brinodex.shoot.app.service.jni;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Passed to the native core as its callback object. Each method turns a core event into a message
 * for the handler given here.
 */
public class ServiceCallbacks {

    private Handler h = null;
    private static final String TAG = ServiceCallbacks.class.getSimpleName();

    public ServiceCallbacks() {
    }

    public ServiceCallbacks(Handler handler) {
        h = handler;
    }

    // Message code 2: startup complete
    public void startupCompleteCallback() {
        // Without a handler, as with the no-argument constructor, these events are dropped.
        if (h != null) {
            Message m = Message.obtain(null, 2, 0, 0);
            m.setTarget(h);
            m.sendToTarget();
        }
    }

    // Message code 3: core shutdown complete
    public void shutdownCompleteCallback() {
        if (h != null) {
            Message m = Message.obtain(null, 3, 0, 0);
            m.setTarget(h);
            m.sendToTarget();
        }
    }

    // Message code 4: config loaded
    public void configLoadedCallback() {
        if (h != null) {
            Message m = Message.obtain(null, 4, 0, 0);
            m.setTarget(h);
            m.sendToTarget();
        }
    }

    /**
     * Only logs; no message is sent, so CoreController does not react to a crash.
     */
    public void coreCrashCallback(String info) {
        Log.e(TAG, "coreCrashCallback " + info);
    }

}
