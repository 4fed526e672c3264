/*
 * Declares the native entry points, all static and package-private, so only classes in this
 * package such as CoreController call them. CoreController loads the native libraries in its
 * static block.
 */
package com.brinodex.shoot.app.service.jni;

import com.brinodex.shoot.app.models.DownloadProgress;
import com.brinodex.shoot.app.models.UploadProgress;

class ShootJni {
    static native FolderEntry syncFiles(String[] files);

    static native FolderEntry[] getFolders();

    static native void deleteFolder(String shootId);

    static native void shutdown();

    static native void onNetworkLost();

    static native void onMobileNetworkFound();

    static native void onWiFiNetworkFound(String ip);

    static native void onEthernetNetworkFound(String ip);

    /**
     * CoreController passes true for expertMode, the single argument --nodaemon, and a
     * ServiceCallbacks instance typed as Object.
     */
    static native int initialize(String storagePath, String coreDumpPath, String ip, boolean expertMode, String[] args, Object callback);

    static native FolderEntry downloadFiles(String secret, String savePath);

    static native DownloadProgress getDownloadProgress(String shootId);

    static native UploadProgress getUploadProgress(String shootId);

    static native void sendFeedback(String email, String message, int jobid, boolean includeLogs);

    static native void stopTransfer(String shootId);
}
