/*
 * Checks how UploadProgress derives the bytes still to send and its percent from its peers, built
 * by two helpers with a total size of 100.
 */
package com.brinodex.shoot.app.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class UploadProgressTest {

    @Test
    public void percentCountsTheBytesEveryActiveReceiverStillLacks() {
        // receiving with 30 of 100 left, not started yet, finished, gone
        UploadProgress progress = upload(peer(true, true, false, 30), peer(true, false, false, 100),
                peer(true, true, true, 0), peer(false, true, false, 60));
        // Only the peers with a valid address that have not finished count: 30 plus 100 is 130,
        // the finished peer adds 0 and the departed peer's 60 is left out.
        assertEquals(130, progress.getToBeSent());
        // 35 equals (200 - 130) / 200, where 200 is the size owed to the two unfinished active
        // receivers.
        assertEquals(35, progress.getPercent());

        // A single finished receiver leaves nothing to send.
        progress = upload(peer(true, true, true, 0));
        assertEquals(100, progress.getPercent());
        assertTrue(progress.isCompleted());
    }

    private static UploadProgress upload(Peer... peers) {
        UploadProgress progress = new UploadProgress();
        progress.setTotalSize(100);
        progress.setPeerList(new ArrayList<>(Arrays.asList(peers)));
        return progress;
    }

    private static Peer peer(boolean active, boolean started, boolean finished, int left) {
        Peer peer = new Peer();
        peer.setHasValidAddr(active);
        peer.setTransferInitiated(started);
        peer.setTransferFinished(finished);
        peer.setDiffUp(left);
        return peer;
    }
}
