package com.brinodex.shoot.host;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinodex.shoot.app.R;
import com.brinodex.shoot.app.activity.ShootCoachingActivity;
import com.brinodex.shoot.app.activity.ShootGallery;
import com.brinodex.shoot.app.activity.ShootLegal;
import com.brinodex.shoot.app.activity.ShootLogCollector;
import com.brinodex.shoot.app.activity.ShootMediaFileDetailActivity;
import com.brinodex.shoot.app.activity.ShootQRCodeScanner;
import com.brinodex.shoot.app.activity.ShootReceiveProgressActivity;
import com.brinodex.shoot.app.activity.ShootSendFeedback;
import com.brinodex.shoot.app.activity.ShootSendProgressActivity;
import com.brinodex.shoot.app.activity.ShootSendReceiveActivity;
import com.brinodex.shoot.app.activity.ShootSettingsActivity;
import com.brinodex.shoot.app.activity.ShootSplashActivity;
import com.brinodex.shoot.app.inappbilling.TrialManager;
import com.brinodex.shoot.app.service.MessengerManager;
import com.brinodex.shoot.app.service.SyncFolder;
import com.brinodex.shoot.app.util.IPUtils;
import com.brinodex.shoot.app.util.NetworkConnection;
import com.brinodex.shoot.app.util.PreferencesManager;
import com.brinodex.shoot.app.util.Utils;
import com.brinodex.shoot.app.view.ShootDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The app's start under Robolectric, its host here (see README): launches the manifest's
 * launcher activity as Android would, lets the splash's 2 s pass, shows the home screen it opens
 * and writes a PNG of each screen to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShootStart {

    @Test
    public void start() {
        ShootHost.install();
        ShootSplashActivity splash = ShootHost.launch();
        ShootHost.screenshot(splash, "01-splash");
        ShootHost.idle(2000);
        ShootSendReceiveActivity home = ShootHost.follow(splash, ShootSendReceiveActivity.class);
        ShootHost.screenshot(home, "02-home");
    }

    /**
     * Receive: home's Receive opens the scanner, whose camera is shown the QR code of some
     * other text (nothing opens), then that of the link -Dshoot.link gives (a send of another run
     * on the same exchange). Without it, a second instance (ShootSender) first shares the files of
     * -Dshoot.media, or two it makes, and its link is shown. The receive screen downloads them
     * into the Shoot folder and a tap opens them in the receive-flow gallery. PNGs: receive-*.
     */
    @Test
    public void receive() throws Exception {
        String link = System.getProperty("shoot.link");
        if (link == null) {
            link = ShootSender.start(System.getProperty("shoot.media"));
        }
        try {
            ShootHost.install();
            ShootCamera.install();
            ShootSendReceiveActivity home = ShootHost.launchHome().get();
            home.findViewById(R.id.receive).performClick();
            ShootQRCodeScanner scanner = ShootHost.follow(home, ShootQRCodeScanner.class);
            Camera camera = ShootCamera.createSurface(scanner);
            ShootHost.screenshot(scanner, "receive-1-scanner");
            ShootCamera.showQRCode(camera, "https://example.com/photos");
            ShootHost.idle(200);
            Assert.assertNull("another QR code opened something", Shadows.shadowOf(scanner).peekNextStartedActivity());
            ShootCamera.showQRCode(camera, link);
            ShootReceiveProgressActivity receive = ShootHost.follow(scanner, ShootReceiveProgressActivity.class);
            final View content = receive.findViewById(R.id.send_content);
            final TextView message = (TextView) receive.findViewById(R.id.progress_primary_message);
            final Dialog homeDialog = ShadowDialog.getLatestDialog();
            ShootHost.idleUntil(30000, () -> message.length() > 0 || ShadowDialog.getLatestDialog() != homeDialog);
            ShootHost.screenshot(receive, "receive-2-progress");
            ShootHost.idleUntil(1800000, () -> content.hasOnClickListeners() || ShadowDialog.getLatestDialog() != homeDialog);
            ShootHost.idle(1000);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != homeDialog) {
                ShootHost.screenshot(dialog, "receive-3-dialog");
                dialog.dismiss();
            }
            if (content.hasOnClickListeners()) {
                ShootHost.screenshot(receive, "receive-4-received");
                content.performClick();
                ShootGallery gallery = ShootHost.follow(receive, ShootGallery.class);
                ShootHost.idle(3000);
                ShootHost.screenshot(gallery, "receive-5-gallery");
            }
        } finally {
            if (System.getProperty("shoot.link") == null) {
                ShootSender.stop();
            }
        }
    }

    /**
     * Send: home's Send opens the gallery on the photos and videos of -Dshoot.media (copied
     * into DCIM/Camera; without it, three photos the start draws), each tab is shown; Select, taps
     * and the full-screen checkbox make a selection; its Send shows the QR code (decoded with zxing
     * and checked against the core's secret), a receiver downloads the secret through the service
     * (MessengerManager, as another device's receive would) and the upload runs to success. Two more
     * sends use up the trial; then Send in the gallery and on home asks for the purchase, which
     * billing refuses, and nothing opens. PNGs: send-*.
     */
    @Test
    public void send() throws Exception {
        ShootHost.install();
        if (System.getProperty("shoot.chunkPause") == null) {
            System.setProperty("shoot.chunkPause", "100");
        }
        String media = System.getProperty("shoot.media");
        if (media != null) {
            MediaStoreProvider.copyMedia(new File(media));
        } else {
            drawPhotos(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"));
        }
        ShootSendReceiveActivity home = ShootHost.launchHome().get();
        home.findViewById(R.id.send).performClick();
        ShootGallery gallery = ShootHost.follow(home, ShootGallery.class);
        ShootCoachingActivity coaching = ShootHost.follow(gallery, ShootCoachingActivity.class);
        coaching.findViewById(R.id.skip).performClick();
        ShootHost.idle(3000);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.gallery_pager);
        for (int tab = 0; tab < 3; tab++) {
            pager.setCurrentItem(tab);
            ShootHost.idle(1000);
            ShootHost.screenshot(gallery, "send-0" + (tab + 1) + "-gallery-" + pager.getAdapter().getPageTitle(tab));
        }
        pager.setCurrentItem(0);
        ShootHost.idle(500);

        gallery.onOptionsItemSelected(new RoboMenuItem(R.id.select));
        ShootHost.idle(500);
        ShootHost.screenshot(gallery, "send-04-select");
        List<View> cells = ShootHost.cells(gallery, 0);
        cells.get(0).performClick();
        List<View> days = daySelectors((ListView) cells.get(0).getParent().getParent());
        days.get(days.size() - 1).performClick();
        ShootHost.idle(500);
        gallery.getWindow().getDecorView().jumpDrawablesToCurrentState();
        ShootHost.screenshot(gallery, "send-05-selection");

        cells.get(cells.size() - 1).findViewById(R.id.full_screen).performClick();
        Intent detailIntent = Shadows.shadowOf(gallery).peekNextStartedActivityForResult().intent;
        ShootMediaFileDetailActivity detail = ShootHost.follow(gallery, ShootMediaFileDetailActivity.class);
        ShootHost.idle(1000);
        detail.findViewById(R.id.checkbox).performClick();
        detail.getWindow().getDecorView().jumpDrawablesToCurrentState();
        ShootHost.screenshot(detail, "send-06-full-screen");
        detail.onBackPressed();
        Shadows.shadowOf(gallery).receiveResult(detailIntent, Shadows.shadowOf(detail).getResultCode(),
                Shadows.shadowOf(detail).getResultIntent());
        ShootHost.idle(500);
        ShootHost.screenshot(gallery, "send-07-selection");
        for (int send = 1; send <= 3; send++) {
            if (send > 1) {
                gallery.onOptionsItemSelected(new RoboMenuItem(R.id.select));
                ShootHost.cells(gallery, 0).get(0).performClick();
            }
            gallery.getWindow().getDecorView().findViewById(R.id.send).performClick();
            final ShootSendProgressActivity sendScreen = ShootHost.follow(gallery, ShootSendProgressActivity.class);
            final TextView scanMessage = (TextView) sendScreen.findViewById(R.id.scan_message);
            Assert.assertTrue(ShootHost.idleUntil(10000, () -> scanMessage.length() > 0));
            String secret = sharedSecret();
            Bitmap qrCode = ((BitmapDrawable) ((ImageView) sendScreen.findViewById(R.id.qr_code)).getDrawable()).getBitmap();
            Assert.assertEquals("btshoot://" + secret, ShootHost.readQRCode(qrCode));
            if (send == 1) {
                ShootHost.screenshot(sendScreen, "send-08-qr-code");
            }
            MessengerManager.getInstance().downloadFiles(secret, null);
            final View progress = sendScreen.findViewById(R.id.send_progress_container);
            Assert.assertTrue(ShootHost.idleUntil(30000, () -> progress.getVisibility() == View.VISIBLE));
            ShootHost.idle(1000);
            final View content = sendScreen.findViewById(R.id.send_content);
            if (send == 1) {
                ShootHost.screenshot(sendScreen, "send-09-coaching");
                sendScreen.findViewById(R.id.got_it).performClick();
                final TextView message = (TextView) sendScreen.findViewById(R.id.progress_secondary_message);
                ShootHost.idleUntil(30000, () -> message.length() > 0);
                ShootHost.screenshot(sendScreen, "send-10-progress");
            }
            Assert.assertTrue(ShootHost.idleUntil(600000, () -> content.hasOnClickListeners()));
            ShootHost.idle(1000);
            if (send == 1) {
                ShootHost.screenshot(sendScreen, "send-11-sent");
            }
            Assert.assertEquals(3 - send, TrialManager.getTriesLeft());
            sendScreen.onBackPressed();
            ShootHost.idle(500);
        }

        gallery.onOptionsItemSelected(new RoboMenuItem(R.id.select));
        ShootHost.cells(gallery, 0).get(0).performClick();
        gallery.getWindow().getDecorView().findViewById(R.id.send).performClick();
        ShootDialog purchase = (ShootDialog) ShadowDialog.getLatestDialog();
        ShootHost.idle(500);
        ShootHost.screenshot(purchase, "send-12-purchase");
        ShootHost.dialogButton(purchase, 1).performClick();
        ShootHost.idle(500);
        Assert.assertNull(Shadows.shadowOf(gallery).getNextStartedActivity());
        gallery.finish();
        home.findViewById(R.id.send).performClick();
        ShootHost.idle(500);
        Assert.assertNotSame(purchase, ShadowDialog.getLatestDialog());
        ShootHost.screenshot((Dialog) ShadowDialog.getLatestDialog(), "send-13-purchase-home");
        Assert.assertNull(Shadows.shadowOf(home).getNextStartedActivity());
    }

    /** The secret of the one folder the core shares now, asked through the service. */
    private static String sharedSecret() {
        final AtomicReference<ArrayList<SyncFolder>> folders = new AtomicReference<>();
        MessengerManager.getInstance().getFolders(new MessengerManager.BundleRunnable() {
            @Override
            public void run(Bundle bundle) {
                bundle.setClassLoader(SyncFolder.class.getClassLoader());
                folders.set(bundle.<SyncFolder>getParcelableArrayList("folder"));
            }
        });
        Assert.assertTrue(ShootHost.idleUntil(5000, () -> folders.get() != null));
        Assert.assertEquals(1, folders.get().size());
        return folders.get().get(0).getSecret();
    }

    /** The day checkboxes of the headers a gallery list shows. */
    private static List<View> daySelectors(ListView list) {
        List<View> days = new ArrayList<>();
        for (int row = 0; row < list.getChildCount(); row++) {
            View day = list.getChildAt(row).findViewById(R.id.list_header_selector);
            if (day != null) {
                days.add(day);
            }
        }
        return days;
    }

    private static void drawPhotos(File folder) throws IOException {
        folder.mkdirs();
        int[] colors = {Color.rgb(220, 120, 40), Color.rgb(40, 130, 60), Color.rgb(80, 150, 220)};
        Random random = new Random(1);
        for (int i = 0; i < colors.length; i++) {
            // Grainy, so each photo is a few hundred KB and its upload takes a few seconds.
            int[] pixels = new int[1200 * 900];
            for (int p = 0; p < pixels.length; p++) {
                pixels[p] = colors[i] + random.nextInt(32) * 0x010101;
            }
            Bitmap photo = Bitmap.createBitmap(pixels, 1200, 900, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            new Canvas(photo).drawCircle(300 + 300 * i, 450, 220, paint);
            File file = new File(folder, "photo" + (i + 1) + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            file.setLastModified(System.currentTimeMillis() - (i < 2 ? 86400000L : 0) - 60000L * i);
        }
    }

    /**
     * Network check: home resumes with no network (a dialog whose Settings opens the system
     * settings), on mobile data with "use cellular data" off (a dialog whose Settings opens the
     * app's settings; Dismiss closes it), then on mobile data allowed and on Wi-Fi (no dialog).
     * PNGs: network-*.
     */
    @Test
    public void network() {
        ShootHost.install();
        ShadowConnectivityManager connectivity = Shadows.shadowOf(
                (ConnectivityManager) ShootHost.app().getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.setActiveNetworkInfo(null);
        ActivityController<ShootSendReceiveActivity> home = ShootHost.launchHome();
        Dialog none = ShadowDialog.getLatestDialog();
        ShootHost.screenshot(none, "network-1-none");
        ShootHost.dialogButton(none, 1).performClick();
        Assert.assertEquals(Settings.ACTION_SETTINGS, Shadows.shadowOf(home.get()).getNextStartedActivity().getAction());
        Assert.assertFalse(none.isShowing());

        PreferencesManager.setUseCellularData(false);
        connectivity.setActiveNetworkInfo(connected(ConnectivityManager.TYPE_MOBILE));
        home.pause().resume();
        ShootHost.idle(200);
        Dialog restricted = ShadowDialog.getLatestDialog();
        ShootHost.screenshot(restricted, "network-2-mobile-restricted");
        ShootHost.dialogButton(restricted, 1).performClick();
        ShootHost.screenshot(ShootHost.follow(home.get(), ShootSettingsActivity.class), "network-3-settings");
        home.pause().resume();
        ShootHost.idle(200);
        Dialog again = ShadowDialog.getLatestDialog();
        ShootHost.dialogButton(again, 0).performClick();
        Assert.assertFalse(again.isShowing());

        PreferencesManager.setUseCellularData(true);
        home.pause().resume();
        connectivity.setActiveNetworkInfo(connected(ConnectivityManager.TYPE_WIFI));
        home.pause().resume();
        ShootHost.idle(200);
        Assert.assertSame("a dialog on mobile allowed or Wi-Fi", again, ShadowDialog.getLatestDialog());
        ShootHost.screenshot(home.get(), "network-4-wifi");
    }

    /**
     * Coaching: home's Send opens the gallery, which opens the coaching on a first visit; its
     * five pages are paged through (Skip, and Got it on the last), Got it closes it, and the
     * gallery's Help opens it again. PNGs: coaching-*.
     */
    @Test
    public void coaching() {
        ShootHost.install();
        ShootSendReceiveActivity home = ShootHost.launchHome().get();
        home.findViewById(R.id.send).performClick();
        ShootGallery gallery = ShootHost.follow(home, ShootGallery.class);
        ShootCoachingActivity coaching = ShootHost.follow(gallery, ShootCoachingActivity.class);
        ViewPager pager = (ViewPager) coaching.findViewById(R.id.coaching_viewpager);
        TextView skip = (TextView) coaching.findViewById(R.id.skip);
        for (int page = 0; page < 5; page++) {
            pager.setCurrentItem(page);
            ShootHost.idle(500);
            ShootHost.screenshot(coaching, "coaching-" + (page + 1));
            Assert.assertEquals(page < 4 ? "Skip" : "Got it", skip.getText().toString());
        }
        skip.performClick();
        Assert.assertTrue(coaching.isFinishing() && PreferencesManager.getHasSeenCoachingScreens());
        Shadows.shadowOf(gallery).clickMenuItem(R.id.help);
        ShootHost.screenshot(ShootHost.follow(gallery, ShootCoachingActivity.class), "coaching-6-help");
    }

    /**
     * Settings: home's action-bar icon opens the settings; "use cellular data" is switched
     * off (stored, and mobile data now counts as restricted); Send feedback and Legal open their
     * screens. PNGs: settings-*.
     */
    @Test
    public void settings() {
        ShootHost.install();
        ShootSettingsActivity settings = openSettings(ShootHost.launchHome().get());
        ShootHost.screenshot(settings, "settings-1");
        settings.findViewById(R.id.use_cellular_data).performClick();
        ShootHost.idle(200);
        ShootHost.screenshot(settings, "settings-2-cellular-off");
        Assert.assertEquals(NetworkConnection.MOBILE_RESTRICTED, IPUtils.getNetworkConnectionType(ShootHost.app()));
        settings.findViewById(R.id.send_feedback).performClick();
        Assert.assertNotNull(ShootHost.follow(settings, ShootSendFeedback.class));
        settings.findViewById(R.id.legal).performClick();
        Assert.assertNotNull(ShootHost.follow(settings, ShootLegal.class));
    }

    /**
     * Feedback: the device has the account -Dshoot.email (default user@example.com); home,
     * settings, Send feedback: the email is prefilled; Send without a message, then with a
     * malformed email, shows the invalid-input toast; then -Dshoot.message is typed and sent. The
     * core writes its report, which is posted to the feedback service, here FeedbackServer on port
     * 80 storing the posts in -Dshoot.feedback (default target/feedback). PNGs: feedback-*.
     */
    @Test
    public void feedback() throws Exception {
        File folder = new File(System.getProperty("shoot.feedback", "target/feedback"));
        HttpServer server = FeedbackServer.start(80, folder);
        try {
            String email = System.getProperty("shoot.email", "user@example.com");
            String message = System.getProperty("shoot.message", "Sending to my tablet works well.");
            Shadows.shadowOf(AccountManager.get(ShootHost.app())).addAccount(new Account(email, "com.google"));
            Utils.init(ShootHost.app()); // the accounts as they were when the app's process started
            ShootHost.install();
            ShootSettingsActivity settings = openSettings(ShootHost.launchHome().get());
            settings.findViewById(R.id.send_feedback).performClick();
            ShootSendFeedback feedback = ShootHost.follow(settings, ShootSendFeedback.class);
            TextView emailField = (TextView) feedback.findViewById(R.id.emails);
            TextView messageField = (TextView) feedback.findViewById(R.id.message);
            Assert.assertEquals(email, emailField.getText().toString());
            ShootHost.screenshot(feedback, "feedback-1-prefilled");
            Shadows.shadowOf(feedback).clickMenuItem(R.id.send);
            Assert.assertEquals(feedback.getString(R.string.feedback_invalid_input), ShadowToast.getTextOfLatestToast());
            emailField.setText("user@");
            messageField.setText(message);
            Shadows.shadowOf(feedback).clickMenuItem(R.id.send);
            Assert.assertFalse(feedback.isFinishing());
            emailField.setText(email);
            ShootHost.screenshot(feedback, "feedback-2-typed");
            Shadows.shadowOf(feedback).clickMenuItem(R.id.send);
            final String success = feedback.getString(R.string.feedback_success);
            final String error = feedback.getString(R.string.feedback_error);
            ShootHost.idleUntil(30000, () -> ShadowToast.showedToast(success) || ShadowToast.showedToast(error));
            Assert.assertTrue(ShadowToast.showedToast(feedback.getString(R.string.feedback_sending)));
            Assert.assertEquals(success, ShadowToast.getTextOfLatestToast());
            File[] posts = folder.listFiles();
            String post = new String(Files.readAllBytes(posts[posts.length - 1].toPath()), "UTF-8");
            Assert.assertTrue(post, post.contains(email) && post.contains(message));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Legal: settings' Legal opens the page shipped in assets; the host plays the web
     * engine's start and end of the load (Robolectric's WebView renders nothing): the progress bar
     * shows, then hides. PNGs: legal-*.
     */
    @Test
    public void legal() throws Exception {
        ShootHost.install();
        ShootSettingsActivity settings = openSettings(ShootHost.launchHome().get());
        settings.findViewById(R.id.legal).performClick();
        ShootLegal legal = ShootHost.follow(settings, ShootLegal.class);
        WebView web = (WebView) legal.findViewById(R.id.legalWebView);
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        legal.getAssets().open(url.substring("file:///android_asset/".length())).close();
        View progress = legal.findViewById(R.id.progressBar);
        Shadows.shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        ShootHost.screenshot(legal, "legal-1-loading");
        Assert.assertEquals(View.VISIBLE, progress.getVisibility());
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, url);
        ShootHost.screenshot(legal, "legal-2-loaded");
        Assert.assertEquals(View.GONE, progress.getVisibility());
    }

    /**
     * Log collector: with the global logger at Level.ALL, home's menu has Log collector; it
     * runs logcat (stubs/logcat, on the test JVM's PATH) and shows the log as HTML (a copy goes to
     * target/screens/log-collector.html); Send logs offers the file in a share chooser; the file is
     * deleted when the screen closes. PNGs: log-*.
     */
    @Test
    public void logCollector() throws Exception {
        Logger.getLogger("global").setLevel(Level.ALL);
        try {
            ShootHost.install();
            ShootSendReceiveActivity home = ShootHost.launchHome().get();
            MenuBuilder menu = new MenuBuilder(home);
            home.onCreateOptionsMenu(menu);
            menu.performIdentifierAction(R.id.menu_view_log_collector, 0);
            Intent next = Shadows.shadowOf(home).getNextStartedActivity();
            ActivityController<ShootLogCollector> collector = Robolectric.buildActivity(ShootLogCollector.class, next).setup();
            ShootHost.idle(200);
            ShootHost.screenshot(collector.get(), "log-1-collector");
            File html = ShootHost.app().getExternalCacheDir().listFiles()[0];
            Files.copy(html.toPath(), new File("target/screens/log-collector.html").toPath(), StandardCopyOption.REPLACE_EXISTING);
            Assert.assertTrue(new String(Files.readAllBytes(html.toPath()), "UTF-8").contains("Shoot_CoreController"));
            Shadows.shadowOf(collector.get()).clickMenuItem(R.id.menu_send_logs);
            Intent chooser = Shadows.shadowOf(collector.get()).getNextStartedActivity();
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            Assert.assertEquals(Uri.fromFile(html), share.getParcelableExtra(Intent.EXTRA_STREAM));
            collector.pause().stop().destroy();
            Assert.assertFalse(html.exists());
        } finally {
            Logger.getLogger("global").setLevel(null);
        }
    }

    /** Home's action-bar icon (the settings icon) opens the settings. */
    private static ShootSettingsActivity openSettings(ShootSendReceiveActivity home) {
        Shadows.shadowOf(home).clickMenuItem(android.R.id.home);
        return ShootHost.follow(home, ShootSettingsActivity.class);
    }

    private static NetworkInfo connected(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }
}
