/*
 * Runs on the service's handler thread and turns each request from MessengerManager into a call on
 * ShootService, chosen by msg.what. Each call gets the sender's replyTo, a fresh reply message and
 * the payload read under the same key the client wrote it with. Requests are handled one at a
 * time, so a slow core call holds up the ones queued behind it.
 */
package com.brinodex.shoot.app.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ShootHandler extends Handler {

    ShootService shootService;

    public ShootHandler(ShootService shootService, Looper serviceLooper) {
        super(serviceLooper);
        this.shootService = shootService;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case ShootService.MSG_SAY_HELLO:
                shootService.sayHello(msg.replyTo, createResponseMessage(msg));
                break;
            case ShootService.MESSAGE_GET_FOLDERS:
                shootService.getFolders(msg.replyTo, createResponseMessage(msg));
                break;
            case ShootService.MESSAGE_SYNC_FILES:
                shootService.syncFiles(msg.replyTo, createResponseMessage(msg), msg.getData().getStringArrayList("files"));
                break;
            case ShootService.MESSAGE_DELETE_FOLDER:
                shootService.deleteFolder(msg.replyTo, createResponseMessage(msg), msg.getData().getParcelable("folder"));
                break;
            case ShootService.MESSAGE_SEND_FEEDBACK:
                shootService.sendFeedback(msg.replyTo, createResponseMessage(msg), msg.getData().getParcelable("feedback"));
                break;
            case ShootService.MESSAGE_DOWNLOAD_FILES:
                shootService.downloadFiles(msg.replyTo, createResponseMessage(msg), msg.getData().getString("secret"));
                break;
            case ShootService.MESSAGE_DOWNLOAD_PROGRESS:
                shootService.getDownloadProgress(msg.replyTo, createResponseMessage(msg), msg.getData().getString("secret"));
                break;
            case ShootService.MESSAGE_UPLOAD_PROGRESS:
                shootService.getUploadProgress(msg.replyTo, createResponseMessage(msg), msg.getData().getString("secret"));
                break;
            case ShootService.MESSAGE_STOP_TRANSFER:
                shootService.stopTransfer(msg.replyTo, createResponseMessage(msg), msg.getData().getString("secret"));
                break;
            // Unknown codes fall to Handler's default handling, which does nothing, so the sender
            // gets no reply.
            default:
                super.handleMessage(msg);
        }
    }

    /**
     * Copying what and the id lets MessengerManager find the callback for this request and the
     * listeners for its type; arg1 and arg2 are zero, and the bundle holds only the id until the
     * service adds results.
     */
    private Message createResponseMessage(Message msg){

        Message message = Message.obtain(null, msg.what, 0, 0);
        message.getData().putInt("id", msg.getData().getInt("id"));

        return message;
    }
}
