/*
 * Robolectric tests that drive the send side end to end from home's Send button. They cover the
 * gallery's tabs and coaching, selection by item, day and range, the full screen view, the
 * transfer with its QR code, an interrupted upload, and the trial-then-purchase gate. Each test
 * writes 1000-byte files under DCIM with chosen modified times through media. It then opens the
 * gallery through openGallery, which also stores the home activity in a field used later. Sizes in
 * titles follow from those files: one selected item is 1000 bytes and three are 3000.
 */
package com.brinodex.shoot.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinodex.shoot.app.R;
import com.brinodex.shoot.app.adapter.GalleryAdapter;
import com.brinodex.shoot.app.inappbilling.TrialManager;
import com.brinodex.shoot.app.models.MediaFileHeaderItem;
import com.brinodex.shoot.app.service.MessengerManager;
import com.brinodex.shoot.app.service.SyncFolder;
import com.brinodex.shoot.app.util.PreferencesManager;
import com.brinodex.shoot.app.util.Utils;
import com.brinodex.shoot.app.view.ShootDialog;
import com.brinodex.shoot.host.ShootHost;

import billing.BillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Sending from home's Send, on photos and videos put on the device's storage.
 */
@RunWith(RobolectricTestRunner.class)
public class SendFlowTest {

    /**
     * A fixed modified time that serves as today; other files are placed relative to it.
     */
    private static final long NOON = 1717416000000L;
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000.
     */
    private static final long DAY = 86400000L;

    private ShootSendReceiveActivity home;

    @Test
    public void galleryListsEachTabByDayNewestFirstAndCoachesOnce() throws Exception {
        media("old.jpg", NOON - DAY);
        media("new.png", NOON);
        ShootGallery gallery = openGallery();
        // The first gallery visit opens the coaching screen, and skipping it returns to the
        // gallery.
        ShootHost.follow(gallery, ShootCoachingActivity.class).findViewById(R.id.skip).performClick();

        // Tabs 0 and 1 are All and Photos. The jpg and png files are both photos, so both tabs
        // list the same items.
        for (int tab = 0; tab < 2; tab++) {
            GalleryAdapter adapter = ShootHost.galleryTab(gallery, tab).getGalleryAdapter();
            // Two files on two days give one header and one cell per day, so four items. The newer
            // day's header is at 0 and the older day's at 2.
            assertEquals(4, adapter.getCount());
            assertEquals(NOON, ((MediaFileHeaderItem) adapter.getItem(0)).getTime());
            assertEquals(NOON - DAY, ((MediaFileHeaderItem) adapter.getItem(2)).getTime());
        }
        // Tab 2 is Videos, which has no files here, so its empty message shows.
        TextView empty = (TextView) ShootHost.galleryTab(gallery, 2).getView().findViewById(R.id.empty_list);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No videos", empty.getText().toString());

        // On the second visit the gallery starts no activity, so the coaching is not shown again.
        home.findViewById(R.id.send).performClick();
        assertNull(shadowOf(ShootHost.follow(home, ShootGallery.class)).getNextStartedActivity());
    }

    @Test
    public void selectionTogglesItemsDaysAndRangesWithCountAndSizeInTheTitle() throws Exception {
        media("a.jpg", NOON);
        media("b.jpg", NOON - 60000);
        media("c.jpg", NOON - 120000);
        media("d.jpg", NOON - DAY);
        ShootGallery gallery = openGallery();
        // A long click starts selection mode with that cell selected, and the title counts the
        // cell and its 1000 bytes.
        ShootHost.cells(gallery, 0).get(0).performLongClick();
        ShootHost.idle(200);
        assertTrue(gallery.isSelectionStarted());
        assertEquals("1 selected (" + Utils.readableFileSize(1000) + ")", gallery.actionMode.getTitle());
        // A plain click in selection mode toggles the cell off. With nothing selected, the title
        // falls back to its prompt and Send is disabled.
        ShootHost.cells(gallery, 0).get(0).performClick();
        assertEquals("Select items", gallery.actionMode.getTitle());
        assertFalse(gallery.sendMenuItem.isEnabled());

        // The first list row holds today's header, and its selector checks all three cells from
        // that day.
        View day = ShootHost.galleryTab(gallery, 0).getListView().getChildAt(0).findViewById(R.id.list_header_selector);
        day.performClick();
        ShootHost.idle(200);
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2)), gallery.getSelectedItemsPositions(0));
        assertTrue(((CheckBox) day).isChecked());
        assertTrue(gallery.sendMenuItem.isEnabled());
        // Clicking the header again clears the whole day.
        day.performClick();
        assertTrue(gallery.getSelectedItemsPositions(0).isEmpty());

        ShootHost.idle(200);
        // A long click on cell 1 and then a click on cell 3 select the inclusive range 1 to 3,
        // crossing into the older day's file at 3.
        ShootHost.cells(gallery, 0).get(1).performLongClick();
        ShootHost.cells(gallery, 0).get(3).performClick();
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3)), gallery.getSelectedItemsPositions(0));
        assertEquals("3 selected (" + Utils.readableFileSize(3000) + ")", gallery.actionMode.getTitle());
    }

    @Test
    public void fullScreenShowsPhotoOrPlayerAndHandsItsSelectionBack() throws Exception {
        media("photo.jpg", NOON);
        media("clip.mp4", NOON - 60000);
        ShootGallery gallery = openGallery();
        // Outside selection mode a click opens the full screen view. A photo shows the large image
        // without a checkbox, and a video shows the player.
        ShootHost.cells(gallery, 0).get(0).performClick();
        ShootMediaFileDetailActivity detail = ShootHost.follow(gallery, ShootMediaFileDetailActivity.class);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.large_image).getVisibility());
        assertFalse(detail.findViewById(R.id.checkbox).isShown());
        ShootHost.cells(gallery, 0).get(1).performClick();
        detail = ShootHost.follow(gallery, ShootMediaFileDetailActivity.class);
        assertTrue(detail.findViewById(R.id.video_view).isShown());

        ShootHost.cells(gallery, 0).get(0).performLongClick();
        ShootHost.idle(200);
        // In selection mode the cell's full screen button opens the detail for a result with
        // request code 10101. The intent is kept so the result can be handed back.
        ShootHost.cells(gallery, 0).get(1).findViewById(R.id.full_screen).performClick();
        Intent intent = shadowOf(gallery).peekNextStartedActivityForResult().intent;
        assertEquals(10101, shadowOf(gallery).peekNextStartedActivityForResult().requestCode);
        detail = ShootHost.follow(gallery, ShootMediaFileDetailActivity.class);
        // Checking the box in the detail and going back returns that choice. The gallery adds it
        // to the cell selected by the long click.
        detail.findViewById(R.id.checkbox).performClick();
        detail.onBackPressed();
        // The detail's result code and intent are passed to the gallery by hand through
        // receiveResult.
        shadowOf(gallery).receiveResult(intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(new HashSet<>(Arrays.asList(0, 1)), gallery.getSelectedItemsPositions(0));
        assertEquals("2 selected (" + Utils.readableFileSize(2000) + ")", gallery.actionMode.getTitle());
    }

    @Test
    public void sendShowsTheLinkAsQRCodeAndFollowsTheReceiverToSuccess() throws Exception {
        File photo = media("photo.jpg", NOON);
        ShootGallery gallery = openGallery();
        ShootHost.cells(gallery, 0).get(0).performLongClick();
        ShootHost.idle(200);
        gallery.getWindow().getDecorView().findViewById(R.id.send).performClick();
        final ShootSendProgressActivity send = ShootHost.follow(gallery, ShootSendProgressActivity.class);
        final TextView scan = (TextView) send.findViewById(R.id.scan_message);
        // The QR code is encoded off the UI thread, so the test idles until the scan message has
        // text.
        assertTrue(ShootHost.idleUntil(5000, () -> scan.length() > 0));
        ImageView qrCode = (ImageView) send.findViewById(R.id.qr_code);
        // The QR code decodes to the btshoot scheme followed by the send's secret.
        assertEquals("btshoot://" + send.secret, ShootHost.readQRCode(((BitmapDrawable) qrCode.getDrawable()).getBitmap()));

        // Acts as the receiver: downloading with the secret starts the transfer that the send
        // screen follows.
        MessengerManager.getInstance().downloadFiles(send.secret, null);
        final View coaching = send.findViewById(R.id.send_coaching);
        // The send coaching appears once the transfer begins, and dismissing it records that it
        // was seen.
        assertTrue(ShootHost.idleUntil(10000, () -> coaching.isShown()));
        send.findViewById(R.id.got_it).performClick();
        assertTrue(PreferencesManager.getHasSeenSendCoaching());
        final TextView message = (TextView) send.findViewById(R.id.progress_primary_message);
        assertTrue(ShootHost.idleUntil(10000, () -> message.getText().toString().equals("Sent 1 file")));
        // A completed send uses one trial send; the interrupted-upload test still sees 3 after its
        // send, so sends here start from 3.
        assertEquals(2, TrialManager.getTriesLeft());
        File received = new File(Utils.getTempDownloadDir(send.secret), "photo.jpg");
        // The copy in the secret's temp download directory matches the sent bytes exactly.
        assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(received.toPath())));

        // Backing out finishes the send, and afterwards the folder list reported by the messenger
        // is empty.
        send.onBackPressed();
        assertTrue(send.isFinishing());
        final List<List<SyncFolder>> shared = new ArrayList<>();
        MessengerManager.getInstance().getFolders(bundle -> shared.add(bundle.getParcelableArrayList("folder")));
        assertTrue(ShootHost.idleUntil(5000, () -> !shared.isEmpty()));
        assertTrue(shared.get(0).isEmpty());
    }

    @Test
    public void uploadWhoseReceiverVanishesEndsInTheInterruptedDialog() throws Exception {
        // The file is rewritten to 300000 zero bytes, larger than the 1000 bytes that media
        // writes.
        Files.write(media("photo.jpg", NOON).toPath(), new byte[300000]);
        ShootGallery gallery = openGallery();
        ShootHost.cells(gallery, 0).get(0).performLongClick();
        ShootHost.idle(200);
        gallery.getWindow().getDecorView().findViewById(R.id.send).performClick();
        final ShootSendProgressActivity send = ShootHost.follow(gallery, ShootSendProgressActivity.class);
        assertTrue(ShootHost.idleUntil(5000, () -> send.secret.length() > 0));
        // The property is set only around the download and stop calls, and the finally block
        // clears it so later tests run without it.
        System.setProperty("shoot.chunkPause", "300");
        try {
            MessengerManager.getInstance().downloadFiles(send.secret, null);
            final View progress = send.findViewById(R.id.send_progress_container);
            assertTrue(ShootHost.idleUntil(10000, () -> progress.isShown()));
            MessengerManager.getInstance().stopTransfer(send.secret, null);
        } finally {
            System.clearProperty("shoot.chunkPause");
        }
        send.interruptedRetries = 0;
        assertTrue(ShootHost.idleUntil(5000, () -> ShadowDialog.getLatestDialog() instanceof ShootDialog));
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title);
        assertEquals(send.getString(R.string.transfer_interrupted_title), title.getText().toString());
        // An interrupted send leaves the trial count at 3, so no trial send is used.
        assertEquals(3, TrialManager.getTriesLeft());
    }

    @Test
    public void afterThreeSendsSendAsksForThePurchaseWhichBillingRefuses() throws Exception {
        media("photo.jpg", NOON);
        ShootGallery gallery = openGallery();
        // Clears the coaching start from this first visit, so the later null checks see only new
        // starts.
        shadowOf(gallery).getNextStartedActivity();
        // Uses up all three trial sends, so the next send needs the purchase.
        for (int send = 0; send < 3; send++) {
            TrialManager.decreaseTrial();
        }
        ShootHost.cells(gallery, 0).get(0).performLongClick();
        ShootHost.idle(200);
        gallery.getWindow().getDecorView().findViewById(R.id.send).performClick();
        // With no tries left and nothing bought, Send in the gallery opens the purchase prompt and
        // locks the screen.
        assertTrue(gallery.isScreenLocked());
        home.findViewById(R.id.send).performClick();
        ShootDialog purchase = (ShootDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.purchase_required_message),
                ((TextView) purchase.findViewById(R.id.message)).getText().toString());
        // Billing answers not purchased here, so the screen unlocks and neither activity starts
        // anything.
        ShootHost.dialogButton(purchase, 1).performClick();
        ShootHost.idle(200);
        assertFalse(home.isScreenLocked());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // Sets BillingService's private static purchased field through reflection so the gate sees
        // a purchase; the finally block resets it so other tests are unaffected.
        Field paid = BillingService.class.getDeclaredField("purchased");
        paid.setAccessible(true);
        paid.setBoolean(null, true);
        try {
            home.findViewById(R.id.send).performClick();
            // Once bought, Send on home opens the gallery directly even though no trial sends are
            // left.
            assertEquals(ShootGallery.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        } finally {
            paid.setBoolean(null, false);
        }
    }

    /**
     * Writes 1000 zero bytes under DCIM on external storage, creating the folder first. It then
     * sets the modified time that the gallery groups and orders by.
     */
    private static File media(String name, long time) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[1000]);
        file.setLastModified(time);
        return file;
    }

    /**
     * Installs the test host, starts home, taps Send and follows into the gallery, then lets a
     * second of pending work run before the tabs are read.
     */
    private ShootGallery openGallery() {
        ShootHost.install();
        home = ShootHost.start(ShootSendReceiveActivity.class, null);
        home.findViewById(R.id.send).performClick();
        ShootGallery gallery = ShootHost.follow(home, ShootGallery.class);
        ShootHost.idle(1000);
        return gallery;
    }
}
