/*
 * Runs the native core on its own background thread and feeds it connectivity changes. startCore
 * builds a handler on the main looper, wraps it in a ServiceCallbacks object, and runCore passes
 * that object to ShootJni.initialize on a new low-priority thread. When the startup-complete
 * message comes back through that handler, a connectivity receiver is registered. From then on
 * each broadcast is turned into an OnNetworkFoundInfo state and forwarded to one of the ShootJni
 * network calls. shutdown unregisters the receiver before stopping the core. The remaining public
 * methods pass straight through to ShootJni, and the transfer methods rewrap anything thrown.
 */
package com.brinodex.shoot.app.service.jni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.brinodex.shoot.app.models.DownloadProgress;
import com.brinodex.shoot.app.models.UploadProgress;
import com.brinodex.shoot.app.service.ShootService;
import com.brinodex.shoot.app.util.IPUtils;
import com.brinodex.shoot.app.util.Utils;

public class CoreController {

    public static final String TAG = "Shoot_CoreController";

    /**
     * Static, so one reference is shared by every CoreController instance, while isCoreStarted
     * below belongs to each instance.
     */
    private static Thread coreThread = null;
    /**
     * Set once by runCore. Both the receiver and OnNetworkFoundInfo.set read it before any network
     * call reaches the native layer.
     */
    private boolean isCoreStarted = false;

    private Context context = null;
    /**
     * Starts as LOST with no address. The receiver updates this single object in place on every
     * broadcast instead of creating new ones.
     */
    private OnNetworkFoundInfo lastOnNetworkFoundInfo = new OnNetworkFoundInfo(null, OnNetworkFoundInfo.LOST);
    private NetworkStateReceiver networkStateReceiver;

    public CoreController(Context c) {
        context = c;
        networkStateReceiver = new NetworkStateReceiver();
    }

    public void startCore() {
        // Bound to the main looper, so callback messages are handled on the main thread whatever
        // thread calls into ServiceCallbacks.
        Handler callbackHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message codes as sent by ServiceCallbacks
                switch (msg.what) {
                    case ShootService.MESSAGE_STARTUP_COMPLETE:
                        Log.v(TAG, "[CoreCallbackHandler] MESSAGE_STARTUP_COMPLETE");
                        // The connectivity receiver is registered only here, after the core
                        // reports startup, so no network event is forwarded before the core is up.
                        IntentFilter connReceiverFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                        context.registerReceiver(networkStateReceiver, connReceiverFilter);
                        break;
                    case ShootService.MESSAGE_CORE_SHUTDOWN_COMPLETE:
                        Log.v(TAG, "[CoreCallbackHandler] MESSAGE_CORE_SHUTDOWN_COMPLETE");
                        break;
                    case ShootService.MESSAGE_CONFIG_LOADED:
                        Log.v(TAG, "[CoreCallbackHandler] MESSAGE_CONFIG_LOADED_RESPONSE");
                        break;
                    default:
                        // Unknown codes go to Handler's default handleMessage, which does nothing.
                        super.handleMessage(msg);
                }
            }
        };

        // The core starts with the wildcard address 0.0.0.0. Concrete local addresses reach it
        // later through the Wi-Fi and Ethernet calls in OnNetworkFoundInfo.set.
        runCore("0.0.0.0", new ServiceCallbacks(callbackHandler));
    }

    private void runCore(final String localIp, final ServiceCallbacks serviceCallback) {

        // A second call on the same instance returns without starting another thread. The flag is
        // set on the caller's thread, before the new thread starts.
        if (isCoreStarted) {
            return;
        }

        isCoreStarted = true;

        coreThread = new Thread(new Runnable() {
            public void run() {
                String[] params = {"--nodaemon"};
                // This runs on its own thread because control only comes back here once the core
                // has finished, as the following log records.
                int result = ShootJni.initialize(Utils.getWorkingDirectory(), Utils.getCoreDumpDirectory(), localIp,
                        true, params, serviceCallback);
                Log.d(TAG, String.format("Core finished. result=%d", result));
            }
        });

        coreThread.setName("BTSync Native Core"); // set name for core thread.
        coreThread.setPriority(Thread.MIN_PRIORITY); // Lowest priority (1).
        coreThread.start(); // start
    }

    public FolderEntry syncFiles(String[] files) {
        return ShootJni.syncFiles(files);
    }

    public FolderEntry[] getFolders() {
        return ShootJni.getFolders();
    }

    public void shutdown() {
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver was never
            // registered, for example when shutdown runs before MESSAGE_STARTUP_COMPLETE arrives.
            // That case is logged and the native shutdown still goes ahead.
            context.unregisterReceiver(networkStateReceiver);
        } catch (IllegalArgumentException ex) {
            Log.w(TAG, "[Shutdown] Caught IllegalArgumentException", ex);
        }
        ShootJni.shutdown();
    }

    public void deleteFolder(String secret) {
        ShootJni.deleteFolder(secret);
    }

    public void sendFeedback(String email, String message, int jobId, boolean includeLogs) {
        ShootJni.sendFeedback(email, message, jobId, includeLogs);
    }

    public FolderEntry downloadFile(String secret, String savePath) {
        try {
            // Any Throwable from the native call, Errors included, is rethrown as an unchecked
            // RuntimeException that carries only the original message. The progress and
            // stopTransfer methods below wrap their calls the same way.
            return ShootJni.downloadFiles(secret, savePath);
        } catch (Throwable e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public DownloadProgress getDownloadProgress(String shootId) {
        try {
            return ShootJni.getDownloadProgress(shootId);
        } catch (Throwable e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public UploadProgress getUploadProgress(String shootId) {
        try {
            return ShootJni.getUploadProgress(shootId);
        } catch (Throwable e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public void stopTransfer(String shootId) {
        try {
            ShootJni.stopTransfer(shootId);
        } catch (Throwable e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Handles connectivity broadcasts, which are delivered on the main thread, and ignores them
     * until the core has been started.
     */
    protected class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isCoreStarted) {
                // intent.getBooleanExtra will return false if extra is not found!
                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                Log.d(TAG, String.format("[connectionReceiver] onReceive  noConnectivity:%s", Boolean.toString(noConnectivity)));

                if (noConnectivity) {
                    // Losing the network clears the stored address, and set() below then calls
                    // onNetworkLost.
                    lastOnNetworkFoundInfo.update(null, OnNetworkFoundInfo.LOST);
                } else {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    // With no active network and no loss flagged, the broadcast is dropped without
                    // calling the core.
                    if (activeNetworkInfo == null) {
                        return;
                    }

                    String ipAddr = IPUtils.getFormattedLocalIpAddress(context.getApplicationContext());

                    // The active network decides: the broadcast may name a network that was just
                    // lost while another one stays connected.
                    int activeNetworkType = activeNetworkInfo.getType();

                    Log.d(TAG, String.format("[connectionReceiver] onReceive  type:%d", activeNetworkType));

                    // Network types other than these four leave the previous state unchanged, so
                    // set() below sends the last known state again. Mobile carries no address.
                    // Example: TYPE_WIMAX is reported as WIFI together with the current local
                    // address.
                    switch (activeNetworkType) {
                        case ConnectivityManager.TYPE_WIFI:
                        case ConnectivityManager.TYPE_WIMAX:
                            lastOnNetworkFoundInfo.update(ipAddr, OnNetworkFoundInfo.WIFI);
                            break;
                        case ConnectivityManager.TYPE_MOBILE:
                            lastOnNetworkFoundInfo.update(null, OnNetworkFoundInfo.MOBILE);
                            break;
                        case ConnectivityManager.TYPE_ETHERNET:
                            lastOnNetworkFoundInfo.update(ipAddr, OnNetworkFoundInfo.ETHERNET);
                            break;
                    }
                }

                // Forwards the state now held whether or not it changed, because isChanged is not
                // consulted here.
                lastOnNetworkFoundInfo.set();
            }
        }
    }

    /**
     * Mutable snapshot of the last network state. type holds one of the four constants below and
     * picks which native call set() makes.
     */
    private class OnNetworkFoundInfo {
        public static final int LOST = -1;
        public static final int MOBILE = 0;
        public static final int WIFI = 1;
        public static final int ETHERNET = 2;

        /**
         * Set to true by update() and cleared at the end of set(). Only the isChanged() getter
         * reads it.
         */
        private boolean isChanged;
        private String ipAddr;
        private int type;

        public boolean isChanged() {
            return this.isChanged;
        }

        private OnNetworkFoundInfo(String ipAddr, int type) {
            this.ipAddr = ipAddr;
            this.type = type;
        }

        public void update(String ipAddr, int type) {
            this.ipAddr = ipAddr;
            this.type = type;
            this.isChanged = true;
        }

        public void set() {
            Log.d(TAG, "[OnNetworkFoundInfo] Ip address: " + ipAddr +
                    "  type: " + type);
            // A second guard, so no native network call is made before runCore has started the
            // core thread.
            if (!isCoreStarted) {
                Log.d(TAG, "[OnNetworkFoundInfo] core not started");
                return;
            }
            // A type outside the four constants makes no native call, but isChanged is still
            // cleared.
            switch (type) {
                case LOST:
                    ShootJni.onNetworkLost();
                    break;
                case MOBILE:
                    ShootJni.onMobileNetworkFound();
                    break;
                case WIFI:
                    ShootJni.onWiFiNetworkFound(ipAddr);
                    break;
                case ETHERNET:
                    ShootJni.onEthernetNetworkFound(ipAddr);
                    break;
            }
            isChanged = false;
        }
    }

    static {
        // Both native libraries are loaded, in this order, when the class initializes, before any
        // instance is created or any ShootJni call is made from here.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("shoot");
    }
}
