/*
 * Stand-in for the native sync core: the libraries "gnustl_shared" and "shoot" behind ShootJni's
 * native methods. A Robolectric shadow of ShootJni (registered for every test in
 * src/test/resources/robolectric.properties) that really moves files between app instances on
 * this machine through an exchange folder, see ExchangeFolder.
 *
 * An app instance is one Robolectric application: when the application changes (a new test), the
 * previous instance's shares leave the exchange, its downloads stop and its initialize returns.
 */
package com.brinodex.shoot.app.service.jni;

import android.util.Log;

import com.brinodex.shoot.app.models.DownloadProgress;
import com.brinodex.shoot.app.models.Peer;
import com.brinodex.shoot.app.models.UploadProgress;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@DoNotInstrument
@Implements(className = "com.brinodex.shoot.app.service.jni.ShootJni")
public class ShadowShootJni {

    static final String TAG = "ShootCore";

    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    private static Core core;

    /**
     * The state of the current app instance, a fresh one for each Robolectric application.
     */
    static synchronized Core core() {
        Object app = RuntimeEnvironment.getApplication();
        if (core == null || core.app != app) {
            if (core != null) {
                core.end();
            }
            core = new Core(app);
        }
        return core;
    }

    static String randomId(int length) {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < length; i++) {
            id.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        return id.toString();
    }

    /**
     * Blocks until shutdown: the n-th call returns at the n-th shutdown, so a shutdown that comes
     * before its initialize starts still ends it.
     */
    @Implementation
    protected static int initialize(String storagePath, String coreDumpPath, String ip, boolean expertMode,
                                    String[] args, Object callback) {
        Core c = core();
        ServiceCallbacks callbacks = (ServiceCallbacks) callback;
        int n;
        synchronized (c) {
            c.storagePath = storagePath;
            n = ++c.starts;
        }
        c.log("initialize storage=" + storagePath + " ip=" + ip + " args=" + Arrays.toString(args));
        callbacks.configLoadedCallback();
        callbacks.startupCompleteCallback();
        synchronized (c) {
            while (c.shutdowns < n) {
                try {
                    c.wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        c.log("shutdown complete");
        if (!c.ended) {
            callbacks.shutdownCompleteCallback();
        }
        return 0;
    }

    @Implementation
    protected static void shutdown() {
        Core c = core();
        c.log("shutdown");
        synchronized (c) {
            c.shutdowns++;
            c.notifyAll();
        }
    }

    @Implementation
    protected static synchronized FolderEntry syncFiles(String[] files) {
        Core c = core();
        String secret = randomId(32);
        ExchangeFolder folder = ExchangeFolder.share(secret, c.peerId, files);
        c.shares.put(secret, folder);
        c.log("sync " + secret + ": " + files.length + " files, " + folder.totalSize + " bytes");
        return entry(secret, folder.dir.getPath(), folder.totalSize, 0, 0, false);
    }

    @Implementation
    protected static synchronized FolderEntry[] getFolders() {
        Core c = core();
        List<FolderEntry> entries = new ArrayList<>();
        for (ExchangeFolder folder : c.shares.values()) {
            UploadProgress progress = getUploadProgress(folder.secret);
            entries.add(entry(folder.secret, folder.dir.getPath(), progress.getTotalSize(), progress.getToBeSent(),
                    progress.getActivePeerCount(), progress.isCompleted()));
        }
        for (Download download : c.downloads.values()) {
            DownloadProgress progress = download.progress();
            entries.add(entry(download.secret, download.savePath.getPath(), progress.getTotalSize(), 0,
                    progress.getActivePeerCount(), progress.isCompleted()));
        }
        return entries.toArray(new FolderEntry[entries.size()]);
    }

    /**
     * Forgets the folder: a download stops, a share leaves the exchange (its receivers lose it).
     */
    @Implementation
    protected static synchronized void deleteFolder(String shootId) {
        Core c = core();
        c.log("delete " + shootId);
        Download download = c.downloads.remove(shootId);
        if (download != null) {
            download.halt();
        }
        ExchangeFolder folder = c.shares.remove(shootId);
        if (folder != null) {
            folder.withdraw();
        }
    }

    /**
     * Joins the secret's shared folder and copies its files into savePath on a background thread.
     * An unknown secret gives a download that never starts.
     */
    @Implementation
    protected static synchronized FolderEntry downloadFiles(String secret, String savePath) {
        Core c = core();
        Download download = c.downloads.get(secret);
        if (download != null) {
            download.halt();
        }
        download = new Download(c, secret, new File(savePath));
        c.downloads.put(secret, download);
        c.log("download " + secret + " into " + savePath + (download.folder == null ? ": unknown secret" : ""));
        if (download.folder != null) {
            download.start();
        }
        DownloadProgress progress = download.progress();
        return entry(secret, savePath, progress.getTotalSize(), 0, progress.getActivePeerCount(), false);
    }

    @Implementation
    protected static synchronized DownloadProgress getDownloadProgress(String shootId) {
        Download download = core().downloads.get(shootId);
        if (download != null) {
            return download.progress();
        }
        DownloadProgress progress = new DownloadProgress();
        progress.setPeerList(new ArrayList<Peer>());
        return progress;
    }

    /**
     * One peer per receiver record of a folder this instance shares.
     */
    @Implementation
    protected static synchronized UploadProgress getUploadProgress(String shootId) {
        UploadProgress progress = new UploadProgress();
        ArrayList<Peer> peers = new ArrayList<>();
        ExchangeFolder folder = core().shares.get(shootId);
        if (folder != null) {
            progress.setTotalFiles(folder.totalFiles);
            progress.setTotalSize(folder.totalSize);
            for (ExchangeFolder.Record record : folder.records()) {
                Peer peer = new Peer();
                peer.setPeerId(record.peerId);
                peer.setHasValidAddr(record.active);
                peer.setTransferInitiated(record.started);
                peer.setTransferFinished(record.finished);
                peer.setDiffUp((int) (folder.totalSize - record.received));
                peers.add(peer);
            }
        }
        progress.setPeerList(peers);
        return progress;
    }

    /**
     * Stops the download of that folder; files already complete stay.
     */
    @Implementation
    protected static synchronized void stopTransfer(String shootId) {
        Core c = core();
        c.log("stop transfer " + shootId);
        Download download = c.downloads.get(shootId);
        if (download != null) {
            download.halt();
        }
    }

    /**
     * Writes a report (.fbc) into the storage path with the email, the message and, with
     * includeLogs, the core's log lines.
     */
    @Implementation
    protected static synchronized void sendFeedback(String email, String message, int jobid, boolean includeLogs) {
        Core c = core();
        c.log("feedback from " + email + " job " + jobid);
        StringBuilder report = new StringBuilder();
        report.append("email: ").append(email).append('\n');
        report.append("message: ").append(message).append('\n');
        if (includeLogs) {
            report.append("log:\n");
            for (String line : c.lines()) {
                report.append(line).append('\n');
            }
        }
        File file = new File(c.storagePath, "report-" + System.currentTimeMillis() + ".fbc");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(report.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            c.log("feedback not written: " + e);
        }
    }

    @Implementation
    protected static void onNetworkLost() {
        core().log("network lost");
    }

    @Implementation
    protected static void onMobileNetworkFound() {
        core().log("mobile network found");
    }

    @Implementation
    protected static void onWiFiNetworkFound(String ip) {
        core().log("wifi network found, ip " + ip);
    }

    @Implementation
    protected static void onEthernetNetworkFound(String ip) {
        core().log("ethernet network found, ip " + ip);
    }

    private static FolderEntry entry(String secret, String path, long size, long upDiff, int peers, boolean completed) {
        FolderEntry entry = new FolderEntry();
        entry.secret = secret;
        entry.path = path;
        entry.size = size;
        entry.upDiff = upDiff;
        entry.peers = peers;
        entry.syncCompleted = completed;
        return entry;
    }

    /**
     * One app instance's core: its peer id, shared and downloaded folders and log lines.
     */
    @DoNotInstrument
    static class Core {
        final Object app;
        final String peerId = randomId(16);
        final Map<String, ExchangeFolder> shares = new LinkedHashMap<>();
        final Map<String, Download> downloads = new LinkedHashMap<>();
        private final List<String> log = new ArrayList<>();
        String storagePath;
        int starts;
        int shutdowns;
        boolean ended;

        Core(Object app) {
            this.app = app;
        }

        void log(String message) {
            Log.i(TAG, message);
            synchronized (log) {
                log.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + message);
            }
        }

        List<String> lines() {
            synchronized (log) {
                return new ArrayList<>(log);
            }
        }

        /**
         * The app instance is gone: its downloads stop, its shares leave the exchange and any
         * initialize still blocked returns.
         */
        synchronized void end() {
            log("instance ended");
            ended = true;
            shutdowns = Integer.MAX_VALUE;
            notifyAll();
            for (Download download : downloads.values()) {
                download.halt();
            }
            for (ExchangeFolder folder : shares.values()) {
                folder.withdraw();
            }
        }
    }
}
