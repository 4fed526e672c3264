/*
 * Part of the stand-in for the native sync core (see ShadowShootJni): one download of a shared
 * folder, copied chunk by chunk on its own thread. While a file is incomplete it is named
 * name.!sync; the folder's state sits in savePath/.sync/state and, as this receiver's progress
 * record, in the exchange. The system property "shoot.chunkPause" (ms, default 20) is the pause
 * after each 16 KB chunk.
 */
package com.brinodex.shoot.app.service.jni;

import com.brinodex.shoot.app.models.DownloadProgress;
import com.brinodex.shoot.app.models.Peer;

import org.robolectric.annotation.internal.DoNotInstrument;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

@DoNotInstrument
class Download extends Thread {

    private static final int CHUNK = 16 * 1024;

    final ShadowShootJni.Core core;
    final String secret;
    final File savePath;
    /**
     * null for a secret nobody shares: such a download never starts.
     */
    final ExchangeFolder folder;

    private volatile long received;
    private volatile int files;
    private volatile boolean started;
    private volatile boolean finished;
    private volatile boolean stopped;
    private volatile boolean lost;

    Download(ShadowShootJni.Core core, String secret, File savePath) {
        super("ShootCore download " + secret);
        setDaemon(true);
        this.core = core;
        this.secret = secret;
        this.savePath = savePath;
        folder = ExchangeFolder.join(secret);
    }

    @Override
    public void run() {
        started = true;
        new File(savePath, ".sync").mkdirs();
        save();
        byte[] chunk = new byte[CHUNK];
        for (int i = 0; i < folder.totalFiles; i++) {
            File source = new File(folder.paths[i]);
            File target = new File(savePath, source.getName());
            long base = received;
            long copied = folder.sizes[i];
            // A file completed by an earlier transfer of this folder is kept.
            if (!(target.isFile() && target.length() == copied)) {
                File part = new File(savePath, source.getName() + ".!sync");
                copied = 0;
                try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(part)) {
                    int n;
                    while ((n = in.read(chunk)) > 0) {
                        if (stopped) {
                            return;
                        }
                        if (!folder.isShared()) {
                            core.log("download " + secret + ": the sender left");
                            return;
                        }
                        // Bytes count once written; the file's last ones only with the file done.
                        received = base + copied;
                        save();
                        out.write(chunk, 0, n);
                        copied += n;
                        pause();
                    }
                } catch (IOException e) {
                    core.log("download " + secret + " lost: " + e);
                    lost = true;
                    save();
                    return;
                }
                part.renameTo(target);
            }
            synchronized (this) {
                received = base + copied;
                files++;
            }
            save();
        }
        finished = true;
        save();
        core.log("download " + secret + " complete: " + files + " files, " + received + " bytes");
    }

    /**
     * Stops the copying and waits for it; the record then says this receiver is no longer active.
     */
    void halt() {
        stopped = true;
        interrupt();
        try {
            join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (folder != null) {
            save();
        }
    }

    /**
     * One peer, the sender: a valid address while it still shares the folder.
     */
    synchronized DownloadProgress progress() {
        DownloadProgress progress = new DownloadProgress();
        ArrayList<Peer> peers = new ArrayList<>();
        if (folder != null) {
            long bytes = received;
            progress.setTotalFiles(folder.totalFiles);
            progress.setTotalSize(folder.totalSize);
            progress.setTransferredFiles(files);
            progress.setTransferredSize(bytes);
            progress.setFileOwnerId(folder.ownerId);
            Peer sender = new Peer();
            sender.setPeerId(folder.ownerId);
            sender.setHasValidAddr(!lost && folder.isShared());
            sender.setTransferInitiated(started);
            sender.setDiffDown((int) (folder.totalSize - bytes));
            peers.add(sender);
        }
        progress.setPeerList(peers);
        return progress;
    }

    private void save() {
        ExchangeFolder.Record record = new ExchangeFolder.Record(core.peerId);
        record.received = received;
        record.files = files;
        record.started = started;
        record.finished = finished;
        record.active = !stopped && !lost;
        folder.writeRecord(record);
        Properties state = record.properties();
        state.setProperty("secret", secret);
        ExchangeFolder.write(new File(savePath, ".sync/state"), state);
    }

    private void pause() {
        long ms = Long.getLong("shoot.chunkPause", 20);
        if (ms > 0) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                // halt() interrupts; the loop sees stopped
            }
        }
    }
}
