package com.brinodex.shoot.host;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import com.brinodex.shoot.app.R;
import com.brinodex.shoot.app.activity.ShootGallery;
import com.brinodex.shoot.app.activity.ShootQRCodeScanner;
import com.brinodex.shoot.app.activity.ShootReceiveProgressActivity;
import com.brinodex.shoot.app.activity.ShootSendReceiveActivity;
import com.brinodex.shoot.app.activity.ShootSplashActivity;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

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
        Intent launch = ShootHost.app().getPackageManager().getLaunchIntentForPackage(ShootHost.app().getPackageName());
        ShootSplashActivity splash = ShootHost.start(ShootSplashActivity.class, launch);
        ShootHost.screenshot(splash, "01-splash");
        ShootHost.idle(2000);
        ShootSendReceiveActivity home = ShootHost.follow(splash, ShootSendReceiveActivity.class);
        ShootHost.screenshot(home, "02-home");
    }

    /**
     * Receive (J8, J9): home's Receive opens the scanner, whose camera is shown the QR code of some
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
            MediaStoreProvider.register();
            ShootCamera.install();
            Intent launch = ShootHost.app().getPackageManager().getLaunchIntentForPackage(ShootHost.app().getPackageName());
            ShootSplashActivity splash = ShootHost.start(ShootSplashActivity.class, launch);
            ShootHost.idle(2000);
            ShootSendReceiveActivity home = ShootHost.follow(splash, ShootSendReceiveActivity.class);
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
}
