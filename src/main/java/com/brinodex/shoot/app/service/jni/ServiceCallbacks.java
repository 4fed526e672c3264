package com.brinodex.shoot.app.service.jni;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brinodex.shoot.app.service.ShootService;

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

    public void startupCompleteCallback() {
        // Without a handler, as with the no-argument constructor, these events are dropped.
        if (h != null) {
            Message m = Message.obtain(null, ShootService.MESSAGE_STARTUP_COMPLETE, 0, 0);
            m.setTarget(h);
            m.sendToTarget();
        }
    }

    public void shutdownCompleteCallback() {
        if (h != null) {
            Message m = Message.obtain(null, ShootService.MESSAGE_CORE_SHUTDOWN_COMPLETE, 0, 0);
            m.setTarget(h);
            m.sendToTarget();
        }
    }

    public void configLoadedCallback() {
        if (h != null) {
            Message m = Message.obtain(null, ShootService.MESSAGE_CONFIG_LOADED, 0, 0);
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
