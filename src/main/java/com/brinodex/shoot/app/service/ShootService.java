/*
 * Bound service that answers MessengerManager's requests. onCreate starts a handler thread, wraps
 * a ShootHandler in the Messenger whose binder onBind hands out, and starts the CoreController.
 * Each public method then runs on that thread: it calls the core, puts any result in the reply
 * bundle and sends it to the caller's replyTo. A failed send is printed and dropped, so the
 * caller's callback does not run.
 */
package com.brinodex.shoot.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.brinodex.shoot.app.models.DownloadProgress;
import com.brinodex.shoot.app.models.Feedback;
import com.brinodex.shoot.app.models.UploadProgress;
import com.brinodex.shoot.app.service.jni.CoreController;
import com.brinodex.shoot.app.service.jni.FolderEntry;
import com.brinodex.shoot.app.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class ShootService extends Service {

    /**
     * These are the what codes shared with MessengerManager and ShootHandler; replies reuse the
     * request's code, and codes 2 to 4 have no case in ShootHandler.
     */
    public static final int MSG_SAY_HELLO = 1;
    public static final int MESSAGE_STARTUP_COMPLETE = 2;
    public static final int MESSAGE_CORE_SHUTDOWN_COMPLETE = 3;
    public static final int MESSAGE_CONFIG_LOADED = 4;
    public static final int MESSAGE_GET_FOLDERS = 5;
    public static final int MESSAGE_SYNC_FILES = 6;
    public static final int MESSAGE_DELETE_FOLDER = 7;
    public static final int MESSAGE_SEND_FEEDBACK = 8;
    public static final int MESSAGE_DOWNLOAD_FILES = 9;
    public static final int MESSAGE_DOWNLOAD_PROGRESS = 10;
    public static final int MESSAGE_UPLOAD_PROGRESS = 11;
    public static final int MESSAGE_STOP_TRANSFER = 12;

    private Looper serviceLooper;
    Messenger messenger;
    ShootHandler shootHandler;
    private CoreController coreController;

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        // Requests are served on this thread rather than the main thread, so blocking core calls
        // do not stall the service's lifecycle callbacks.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", 5);
        thread.start();

        serviceLooper = thread.getLooper();
        shootHandler = new ShootHandler(this, serviceLooper);
        messenger = new Messenger(shootHandler);

        coreController = new CoreController(getApplicationContext());
        coreController.startCore();
    }

    @Override
    public void onDestroy() {
        // The core is shut down before the looper quits; quitting discards requests still queued,
        // and those get no reply.
        coreController.shutdown();
        serviceLooper.quit();
    }

    /**
     * Replies with a bundle that holds nothing but the id, so the caller learns only that the
     * service is reachable.
     */
    public void sayHello(Messenger messenger, Message responseMessage) {
        try {
            messenger.send(responseMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void syncFiles(Messenger messenger,Message responseMessage, ArrayList<String> files) {

        // The core takes the paths as an array and returns one FolderEntry, which is sent back as
        // a single SyncFolder under "folder".
        FolderEntry folderEntry = coreController.syncFiles(files.toArray(new String[files.size()]));

        responseMessage.getData().putParcelable("folder", new SyncFolder(folderEntry));

        try {
            messenger.send(responseMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void getFolders(Messenger messenger,Message responseMessage) {

        FolderEntry[] folderEntries = coreController.getFolders();
        ArrayList<SyncFolder> folders = new ArrayList<>();

        for(FolderEntry fe : folderEntries) {
            folders.add(new SyncFolder(fe));
        }

        // Same "folder" key as syncFiles but holding a list, so the client must read it according
        // to the request type; an empty core result gives an empty list.
        responseMessage.getData().putParcelableArrayList("folder", folders);

        try {
            messenger.send(responseMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void deleteFolder(Messenger messenger,Message responseMessage, SyncFolder folder) {
        coreController.deleteFolder(folder.getSecret());
        // Reuses getFolders, so the reply to a delete carries the updated folder list, still
        // tagged with MESSAGE_DELETE_FOLDER and the delete's id.
        getFolders(messenger, responseMessage);
    }

    public void sendFeedback(Messenger messenger,Message responseMessage, Feedback feedback) {
        coreController.sendFeedback(feedback.getEmail(), feedback.getMessage(), 0, true);

        try {
            messenger.send(responseMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void downloadFiles(Messenger messenger,Message responseMessage, String secret) {

        // The target path comes from Utils.getTempDownloadDir for this secret and is passed to the
        // core as a string.
        File downloadFolder = new File (Utils.getTempDownloadDir(secret));

        FolderEntry folderEntry =  coreController.downloadFile(secret, downloadFolder.getPath());
        responseMessage.getData().putParcelable("folder", new SyncFolder(folderEntry));

        try {
            messenger.send(responseMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void getDownloadProgress(Messenger messenger,Message responseMessage, String secret) {

        DownloadProgress downloadProgress =  coreController.getDownloadProgress(secret);

        responseMessage.getData().putParcelable("downloadProgress", downloadProgress);

        try {
            messenger.send(responseMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void getUploadProgress(Messenger messenger,Message responseMessage, String secret) {

        UploadProgress uploadProgress =  coreController.getUploadProgress(secret);

        // Upload progress is stored under the same "downloadProgress" key as download progress, so
        // the client reads both with that key.
        responseMessage.getData().putParcelable("downloadProgress", uploadProgress);

        try {
            messenger.send(responseMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void stopTransfer(Messenger messenger,Message responseMessage, String secret) {

        // The reply is sent only after stopTransfer returns and carries no data beyond the id.
        coreController.stopTransfer(secret);

        try {
            messenger.send(responseMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
