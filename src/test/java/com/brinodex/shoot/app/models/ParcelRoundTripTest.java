/*
 * Checks that SyncFolder, DownloadProgress and UploadProgress keep their values when written to an
 * Android Parcel and rebuilt by their CREATOR. Robolectric supplies a working Parcel on the JVM.
 * The roundTrip helper does the write, rewind and read; the single test then compares the copies
 * with the originals, field by field or through toString.
 */
package com.brinodex.shoot.app.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinodex.shoot.app.service.SyncFolder;
import com.brinodex.shoot.app.service.jni.FolderEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ParcelRoundTripTest {

    /**
     * The creator is typed with a wildcard, so the result is cast to whatever type the caller
     * assigns it to; passing the wrong creator fails only at that assignment.
     */
    @SuppressWarnings("unchecked")
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<?> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Writing leaves the data position at the end of the parcel, so without the rewind
        // createFromParcel would start reading past the written data.
        parcel.setDataPosition(0);
        T copy = (T) creator.createFromParcel(parcel);
        // The copy is already built, so the parcel can go back to the pool before returning.
        parcel.recycle();
        return copy;
    }

    @Test
    public void syncFolderAndProgressKeepEveryFieldThroughAParcel() {
        FolderEntry entry = new FolderEntry();
        entry.secret = "abc123";
        entry.path = "/sdcard/.stb/tmp/abc123";
        // 5000000000 is larger than any int, so the size only survives if it is written and read
        // as a long.
        entry.size = 5000000000L;
        entry.upDiff = 42;
        entry.peers = 2;
        entry.syncCompleted = true;
        SyncFolder folder = roundTrip(new SyncFolder(entry), SyncFolder.CREATOR);
        assertEquals("abc123", folder.getSecret());
        assertEquals(entry.path, folder.getFolder());
        assertEquals(2, folder.getPeers());
        assertEquals(42, folder.getUpDiff());
        assertEquals(5000000000L, folder.getSize());
        assertTrue(folder.isSyncCompleted());

        Peer peer = new Peer();
        peer.setPeerId("sender");
        peer.setHasValidAddr(true);
        peer.setTransferInitiated(true);
        peer.setDiffDown(300);
        ArrayList<Peer> peers = new ArrayList<>();
        peers.add(peer);
        DownloadProgress download = new DownloadProgress();
        download.setTotalFiles(3);
        download.setTotalSize(1000);
        download.setTransferredFiles(1);
        download.setTransferredSize(700);
        download.setFileOwnerId("sender");
        download.setPeerList(peers);
        DownloadProgress downloadCopy = roundTrip(download, DownloadProgress.CREATOR);
        // toString covers every field it prints at once; the owner id and the peer's own values
        // are then checked directly on the copy.
        assertEquals(download.toString(), downloadCopy.toString());
        assertEquals("sender", downloadCopy.getFileOwnerId());
        Peer peerCopy = downloadCopy.getPeerList().get(0);
        assertEquals(300, peerCopy.getDiffDown());
        assertTrue(peerCopy.isTransferInitiated() && peerCopy.hasValidAddr());

        UploadProgress upload = new UploadProgress();
        upload.setTotalFiles(3);
        upload.setTotalSize(1000);
        upload.setPeerList(peers);
        // Only the toString of the upload copy is compared, and it shares the same one-peer list
        // as the download.
        assertEquals(upload.toString(), roundTrip(upload, UploadProgress.CREATOR).toString());
    }
}
