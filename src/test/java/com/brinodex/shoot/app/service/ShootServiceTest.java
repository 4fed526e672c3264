/*
 * Sends every kind of request through MessengerManager to ShootService and the core, and checks
 * each reply. ask() sends one request with a callback that stores the reply Bundle, then idles the
 * host until the reply arrives. The first test shares two generated files, joins the same secret,
 * waits for the download, compares the bytes and progress, then stops, sends feedback and deletes.
 * The second test checks which network the core logs under the ShootCore tag after a connectivity
 * broadcast.
 */
package com.brinodex.shoot.app.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.brinodex.shoot.app.models.DownloadProgress;
import com.brinodex.shoot.app.models.Feedback;
import com.brinodex.shoot.app.models.UploadProgress;
import com.brinodex.shoot.app.util.Utils;
import com.brinodex.shoot.host.ShootHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Every request goes through MessengerManager and ShootService to the core and back. */
@RunWith(RobolectricTestRunner.class)
public class ShootServiceTest {

    /**
     * The first test sets this field, and download() reads it, so download() only works after the
     * manager is bound.
     */
    private MessengerManager manager;

    @Test
    public void everyRequestGetsTheCoreReplyAndSyncedFilesArrive() throws Exception {
        ShootHost.install();
        manager = MessengerManager.getInstance();
        manager.startAndBindService();
        // A non-null hello reply shows the bound service answers.
        assertNotNull(ask(manager::sayHello));

        ArrayList<String> files = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File f = new File(Utils.getAppContext().getFilesDir(), "f" + i + ".jpg");
            // The sizes are 40000 and 40001, giving the 80001 total asserted below. Different
            // seeds give the two files different content, so a swapped file fails the byte
            // comparison.
            byte[] data = new byte[40000 + i];
            new Random(i).nextBytes(data);
            Files.write(f.toPath(), data);
            files.add(f.getPath());
        }
        // The reply carries the new shared folder under the key "folder".
        SyncFolder shared = ask(cb -> manager.syncFiles(files, cb)).getParcelable("folder");
        assertTrue(shared.getSecret().matches("[a-z0-9]+"));
        assertEquals(80001, shared.getSize());
        assertEquals(shared.getSecret(), folders(ask(manager::getFolders)).get(0).getSecret());

        String secret = shared.getSecret();
        // The same app joins the secret it shares, so it acts as both sender and receiver.
        SyncFolder joined = ask(cb -> manager.downloadFiles(secret, cb)).getParcelable("folder");
        assertEquals(80001, joined.getSize());
        // This wait is longer than ask's 5000 ms because the files are copied in chunks.
        assertTrue(ShootHost.idleUntil(10000, () -> download(secret).isCompleted()));
        DownloadProgress down = download(secret);
        assertEquals(2, down.getTransferredFiles());
        // The upload progress also comes back under the key "downloadProgress".
        UploadProgress up = ask(cb -> manager.getUploadProgress(secret, cb)).getParcelable("downloadProgress");
        assertEquals(down.getTotalSize(), up.getTotalSize());
        assertEquals(0, up.getPeerList().get(0).getDiffUp());
        assertTrue(up.isCompleted());
        for (String path : files) {
            // Each received file lies in the secret's temp download folder under its original
            // name.
            File received = new File(Utils.getTempDownloadDir(secret), new File(path).getName());
            assertArrayEquals(Files.readAllBytes(new File(path).toPath()), Files.readAllBytes(received.toPath()));
        }

        assertNotNull(ask(cb -> manager.stopTransfer(secret, cb)));
        up = ask(cb -> manager.getUploadProgress(secret, cb)).getParcelable("downloadProgress");
        // Stopping after the transfer finished leaves the upload completed, not interrupted.
        assertTrue(up.isCompleted());
        assertFalse(up.isInterrupted());
        assertNotNull(ask(cb -> manager.sendFeedback(new Feedback("a@b.example", "hi core"), cb)));
        // The feedback report is a .fbc file in the working directory, and it must mention the
        // sender, the message and the shared secret.
        File[] reports = new File(Utils.getWorkingDirectory()).listFiles((dir, name) -> name.endsWith(".fbc"));
        String report = new String(Files.readAllBytes(reports[0].toPath()), "UTF-8");
        assertTrue(report.contains("a@b.example") && report.contains("hi core") && report.contains(secret));

        // Deleting the only shared folder returns an empty folder list.
        assertEquals(0, folders(ask(cb -> manager.deleteFolder(shared, cb))).size());
    }

    @Test
    public void afterStartupTheCoreIsToldTheActiveNetworkWhateverNetworkTheBroadcastNames() {
        ShootHost.install();
        // Idling first lets startup logging finish before the log is cleared, so only messages
        // caused by the broadcast remain.
        ShootHost.idle(200);
        ShadowLog.clear();
        // The active network is mobile while the broadcast's extra names wifi; the single expected
        // message shows the core is told the active network.
        shadowOf((ConnectivityManager) ShootHost.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
                        true, NetworkInfo.State.CONNECTED));
        ShootHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI));
        ShootHost.idle(100);
        List<String> told = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ShootCore")) {
            told.add(item.msg);
        }
        assertEquals(Arrays.asList("mobile network found"), told);
    }

    private DownloadProgress download(String secret) {
        return ask(cb -> manager.getDownloadProgress(secret, cb)).getParcelable("downloadProgress");
    }

    private static List<SyncFolder> folders(Bundle bundle) {
        return bundle.getParcelableArrayList("folder");
    }

    /**
     * The callback stores the reply into an AtomicReference. The test fails if no reply arrives
     * within 5000 ms.
     */
    private static Bundle ask(Consumer<MessengerManager.BundleRunnable> request) {
        AtomicReference<Bundle> reply = new AtomicReference<>();
        request.accept(reply::set);
        assertTrue(ShootHost.idleUntil(5000, () -> reply.get() != null));
        return reply.get();
    }
}
