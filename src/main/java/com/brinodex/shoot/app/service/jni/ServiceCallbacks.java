/*
 * Gives the native core a callback object whose startup, shutdown and config-loaded methods each
 * post a fixed message code to an optional Handler. The crash method only logs.
 */
package com.brinodex.shoot.app.service.jni;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brinodex.shoot.app.service.ShootService;

public class ServiceCallbacks {

    private Handler handler = null;
    private static final String TAG = ServiceCallbacks.class.getSimpleName();

    /**
     * With no handler, every callback below does nothing except the crash log.
     */
    public ServiceCallbacks() {
    }

    public ServiceCallbacks(Handler handler) {
        this.handler = handler;
    }

    public void startupCompleteCallback() {
        if (handler != null) {
            // Message.obtain takes a pooled message. setTarget followed by sendToTarget queues it
            // on the handler, so it is handled on the handler's looper thread and not on the
            // caller's.
            Message message = Message.obtain(null, ShootService.MESSAGE_STARTUP_COMPLETE, 0, 0);
            message.setTarget(handler);
            message.sendToTarget();
        }
    }

    public void shutdownCompleteCallback() {
        if (handler != null) {
            Message message = Message.obtain(null, ShootService.MESSAGE_CORE_SHUTDOWN_COMPLETE, 0, 0);
            message.setTarget(handler);
            message.sendToTarget();
        }
    }

    public void configLoadedCallback() {
        if (handler != null) {
            Message message = Message.obtain(null, ShootService.MESSAGE_CONFIG_LOADED, 0, 0);
            message.setTarget(handler);
            message.sendToTarget();
        }
    }

    /**
     * Crash info is only logged. No message is posted, so a handler never hears about a crash.
     */
    public void coreCrashCallback(String info) {
        Log.e(TAG, "coreCrashCallback " + info);
    }

}
