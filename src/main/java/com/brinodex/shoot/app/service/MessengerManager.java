/*
 * Client side of a Messenger link to ShootService. A process-wide singleton, created once init has
 * supplied a Context, starts and binds the service. Each request method becomes a Message tagged
 * with a fresh id and a replyTo that points at this class's own handler thread. Requests made
 * before the binding completes wait in a list, which the connection callback flushes in order.
 * Replies arrive on that thread: the id selects the one-shot callback registered at send time, and
 * every listener added for the reply's what code also runs.
 */
package com.brinodex.shoot.app.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.brinodex.shoot.app.models.Feedback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class MessengerManager {

    /**
     * Created lazily by getInstance; init must run first to supply the context.
     */
    private static MessengerManager instance;
    /**
     * Static, so init can set it before any instance exists; the constructor writes it again with
     * the value it was given.
     */
    private static Context context;
    /**
     * Guards eventCallbacks and its lists, which are changed from caller threads and read on the
     * reply thread.
     */
    private static Object eventLock = new Object();
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; while it is null,
     * sendMessage queues instead of sending.
     */
    private Messenger serviceMessenger = null;
    private boolean isBound;
    /**
     * Set as replyTo on every request, so the service's answers land in IncomingHandler.
     */
    private Messenger messenger;
    /**
     * Next request id; after Integer.MAX_VALUE it wraps to Integer.MIN_VALUE, so ids stay distinct
     * for about four billion requests.
     */
    private int messageCurrentId;
    private ServiceConnection serviceConnection = null;
    // Filled on the callers' threads and emptied on the reply thread.
    ConcurrentHashMap<Integer, ServiceCallback> serviceCallbacks;
    /**
     * Listeners are keyed by message what code, not by request id; they stay until removed and see
     * every reply with that code.
     */
    HashMap<Integer, List<BundleRunnable>> eventCallbacks = new HashMap<>();
    /**
     * Requests made while serviceMessenger is null, kept in call order.
     */
    List<Message> delayedMessage = new ArrayList<>();

    private MessengerManager(Context context) {
        this.context = context;
        // Replies are handled on this dedicated thread, not the caller's, so every callback runs
        // off the thread that made the request.
        HandlerThread thread = new HandlerThread("MessengerManager", 5);
        thread.start();

        IncomingHandler incomingHandler = new IncomingHandler(thread.getLooper());
        messenger = new Messenger(incomingHandler);
        serviceCallbacks = new ConcurrentHashMap<>();
    }

    public static void init(Context context){
        MessengerManager.context = context;
    }

    /**
     * Throws IllegalStateException when no instance exists yet and init has not been called.
     */
    public static MessengerManager getInstance() {
        if (instance == null) {
            if(context != null) {
                instance = new MessengerManager(context);
            }
            else{
                throw new IllegalStateException("Context is not set");
            }
        }

        return instance;
    }

    /**
     * Several listeners may share an event; adding the same one twice makes it run twice per
     * reply, and each removeEventCallback call takes out one occurrence.
     */
    public void addEventCallback(int event, BundleRunnable callback){
        synchronized (eventLock) {
            List<BundleRunnable> callbacks = eventCallbacks.get(event);

            if(callbacks == null){
                callbacks = new ArrayList<BundleRunnable>();
                eventCallbacks.put(event, callbacks);
            }

            callbacks.add(callback);
        }
    }

    public void removeEventCallback(int event, BundleRunnable callback){
        synchronized (eventLock) {
            List<BundleRunnable> callbacks = eventCallbacks.get(event);

            if(callbacks != null) {
                callbacks.remove(callback);
            }
        }
    }

    /**
     * startService comes first so the service is started, not only bound, and keeps running after
     * unbindService; isBound takes bindService's result, so it is false if binding could not be
     * started.
     */
    public void startAndBindService() {

        Intent intent = new Intent(context, ShootService.class);
        context.startService(intent);

        if(serviceConnection == null) {
            serviceConnection = new ShootServiceConnection();
        }

        isBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindService() {

        if(serviceConnection != null) {

            if (isBound) {
                context.unbindService(serviceConnection);
                isBound = false;
            }

            // Dropping the connection makes the next startAndBindService create a fresh one.
            serviceConnection = null;
        }
    }

    public boolean isBound() {
        return isBound;
    }

    public void sayHello(BundleRunnable callback) {

        sendMessage(createMessage(ShootService.MSG_SAY_HELLO, callback));
    }

    public void getFolders(BundleRunnable callback) {

        sendMessage(createMessage(ShootService.MESSAGE_GET_FOLDERS, callback));
    }

    public void syncFiles(ArrayList<String> files, BundleRunnable callback) {

        Message message = createMessage(ShootService.MESSAGE_SYNC_FILES, callback);
        message.getData().putStringArrayList("files", files);

        sendMessage(message);
    }

    public void downloadFiles(String secret, BundleRunnable callback) {

        Message message = createMessage(ShootService.MESSAGE_DOWNLOAD_FILES, callback);
        message.getData().putString("secret", secret);

        sendMessage(message);
    }

    public void getDownloadProgress(String secret, BundleRunnable callback) {

        Message message = createMessage(ShootService.MESSAGE_DOWNLOAD_PROGRESS, callback);
        message.getData().putString("secret", secret);

        sendMessage(message);
    }

    public void getUploadProgress(String secret, BundleRunnable callback) {

        Message message = createMessage(ShootService.MESSAGE_UPLOAD_PROGRESS, callback);
        message.getData().putString("secret", secret);

        sendMessage(message);
    }

    public void sendFeedback(Feedback feedback,  BundleRunnable callback) {

        Message message = createMessage(ShootService.MESSAGE_SEND_FEEDBACK, callback);
        message.getData().putParcelable("feedback", feedback);

        sendMessage(message);
    }

    public void deleteFolder(SyncFolder folder, BundleRunnable callback) {

        Message message = createMessage(ShootService.MESSAGE_DELETE_FOLDER, callback);
        message.getData().putParcelable("folder", folder);

        sendMessage(message);
    }

    public void stopTransfer(String secret, BundleRunnable callback) {

        Message message = createMessage(ShootService.MESSAGE_STOP_TRANSFER, callback);
        message.getData().putString("secret", secret);

        sendMessage(message);
    }

    /**
     * Ids come from a per-instance counter, so the first request gets 0, the next 1, and so on.
     * replyTo tells the service where to send the answer. Synchronized, as requests come from
     * several threads and each needs its own id.
     */
    private synchronized Message createMessage(int what){

        Message msg = Message.obtain(null, what);
        msg.replyTo = messenger;
        msg.getData().putInt("id", messageCurrentId++);

        return msg;
    }

    private Message createMessage(int what, BundleRunnable callback) {

        // The callback is stored before the message is sent, so even an immediate reply finds it;
        // with a null callback the reply reaches only event listeners.
        Message msg = createMessage(what);
        int id = msg.getData().getInt("id");

        if(callback != null){
            serviceCallbacks.put(id, new RunnableServiceCallback(id, callback));
        }

        return msg;
    }

    /**
     * Returns true when the message was sent or queued, and false only when the service's
     * Messenger threw RemoteException; the request methods ignore the result.
     */
    private boolean sendMessage(Message message) {

        boolean success = true;

        // Queue the message until the service connection is established
        if(serviceMessenger == null) {
            delayedMessage.add(message);
        }
        else {

            try {
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                int id = message.getData().getInt("id");
                // No reply will come for this id, so its callback is dropped rather than left in
                // the map.
                serviceCallbacks.remove(id);
                success = false;
            }
        }

        return success;
    }

    class IncomingHandler extends Handler {

        Looper looper;

        IncomingHandler(Looper looper) {
            super(looper);
            this.looper = looper;
        }
        @Override
        public void handleMessage(Message msg) {
            // Each reply runs its one-shot callback first, removed from the map so it cannot fire
            // twice, then every listener for msg.what; because ShootHandler copies the request's
            // what into the reply, a listener on MESSAGE_GET_FOLDERS (5) runs for every folder
            // list the service answers.
            int id = msg.getData().getInt("id");
            ServiceCallback callback = serviceCallbacks.remove(id);

            if(callback != null) {
                callback.done(msg.getData());
            }

            // Listeners run while eventLock is held, so a listener must not add or remove
            // listeners for the same event from inside run, as that changes the list being
            // iterated; other threads that register listeners wait until the loop ends.
            synchronized (eventLock) {

                List<BundleRunnable> callbacks = eventCallbacks.get(msg.what);

                if(callbacks != null) {
                    for (BundleRunnable br : callbacks) {
                        br.run(msg.getData());
                    }
                }
            }
        }
    }

    private class ShootServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // sendMessage sends directly only once this is set, which is why the queued messages
            // are replayed after it.
            serviceMessenger = new Messenger(service);

            for(Message msg : delayedMessage){
                 sendMessage(msg);
            }

            // Cleared after the loop rather than removed one by one, since removing inside the
            // for-each would break the iteration.
            delayedMessage.clear();
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Later requests queue again until the service reconnects.
            serviceMessenger = null;
        }
    }

    private abstract class ServiceCallback {

        int id;

        protected ServiceCallback(int id){
            this.id = id;
        }

        public abstract void done(Bundle bundle);
    }

    private class RunnableServiceCallback extends ServiceCallback {

        BundleRunnable callback;

        private RunnableServiceCallback(int id, BundleRunnable callback) {
            super(id);
            this.callback = callback;
        }

        @Override
        public void done(Bundle bundle) {
            callback.run(bundle);
        }
    }

    public interface BundleRunnable {
        void run(Bundle bundle);
    }

    /**
     * Blocking alternative to a BundleRunnable: the constructor registers a callback under the
     * message's id that stores the bundle entry named by dataKey (or leaves value null when
     * dataKey is null) and marks the future done.
     */
    private class ServiceFuture<K> implements Future<K> {

        K value;
        boolean isDone = false;
        String dataKey;

        private ServiceFuture(Message message, String dataKey) {
            this.dataKey = dataKey;
            int id = message.getData().getInt("id");

            serviceCallbacks.put(id, new ServiceCallback(id) {

                @Override
                public void done(Bundle bundle) {

                    if(ServiceFuture.this.dataKey != null) {
                        value = (K) bundle.get(ServiceFuture.this.dataKey);
                    }

                    isDone = true;
                }
            });
        }

        protected ServiceFuture(Message message){
            this(message, null);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return isDone;
        }

        @Override
        public K get() throws InterruptedException, ExecutionException {

            while(!isDone()){
                Thread.sleep(100);
            }

            return value;
        }

        @Override
        public K get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return null;
        }
    }
}
