/*
 * Checks when a DownloadProgress counts as completed or interrupted, based on its peers. The
 * helpers build a peer with an id, reachability, bytes left (diffDown) and a started transfer, and
 * a progress with a total of 100 and a given transferred size.
 */
package com.brinodex.shoot.app.models;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DownloadProgressTest {

    @Test
    public void completeNeedsEveryByteAndNoReachablePeerWithDataLeft() {
        Peer sender = peer("a", true, 10);
        DownloadProgress progress = progress(100, sender);
        // All 100 of 100 bytes are transferred, yet a reachable peer with 10 bytes left keeps the
        // download incomplete. Once that peer is unreachable it completes, and it is not
        // interrupted.
        assertFalse(progress.isCompleted());
        sender.setHasValidAddr(false);
        assertTrue(progress.isCompleted());
        assertFalse(progress.isInterrupted());
    }

    @Test
    public void interruptedWhenNoReachablePeerCanGoOnAndOnlyTheOwnerCountsWhenKnown() {
        // A progress with total 0 and no peers counts as neither started nor interrupted.
        DownloadProgress notStarted = progress(0);
        notStarted.setTotalSize(0);
        assertFalse(notStarted.isTransferInitiated() || notStarted.isInterrupted());
        Peer owner = peer("owner", false, 60);
        DownloadProgress progress = progress(40, owner, peer("other", true, 60));
        // Once the owner is known, only the owner counts: an unreachable owner with 60 left
        // interrupts, even though "other" is reachable. Clearing the owner lets "other" keep the
        // download going.
        progress.setFileOwnerId("owner");
        assertTrue(progress.isInterrupted());
        progress.setFileOwnerId(null);
        assertFalse(progress.isInterrupted());
        // A reachable owner with nothing left and no transfer started does not interrupt.
        owner.setHasValidAddr(true);
        owner.setDiffDown(0);
        owner.setTransferInitiated(false);
        progress.setFileOwnerId("owner");
        assertFalse(progress.isInterrupted());
    }

    /**
     * Each peer starts with its transfer marked as started, so the tests change only reachability
     * and bytes left unless stated.
     */
    private static Peer peer(String id, boolean reachable, int bytesLeft) {
        Peer peer = new Peer();
        peer.setPeerId(id);
        peer.setHasValidAddr(reachable);
        peer.setTransferInitiated(true);
        peer.setDiffDown(bytesLeft);
        return peer;
    }

    /**
     * The peers are wrapped in a mutable ArrayList rather than the fixed-size list Arrays.asList
     * returns.
     */
    private static DownloadProgress progress(long transferred, Peer... peers) {
        DownloadProgress progress = new DownloadProgress();
        progress.setTotalSize(100);
        progress.setTransferredSize(transferred);
        progress.setPeerList(new ArrayList<>(Arrays.asList(peers)));
        return progress;
    }
}
